/*
 * Shows a sign-in web page inside a tab. When the tab is activated and the user is logged in, it
 * copies the stored account id and session keys from preferences into WebView cookies and then
 * loads a fixed page; otherwise it only shows a login tip. While a page loads, the WebView client
 * shows the host activity's loading layer, closes it when loading finishes, and toasts the error
 * description on failure. Back presses step through the page history before falling back to the
 * parent view.
 */
package com.tencent.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tencent.app.AppActivity;
import com.tencent.app.R;
import com.tencent.app.utils.Preference;
import com.tencent.login.ReloginWatcher;

public class TabSignView extends MainPartView{

	private WebView mWebView;
	private String mURL;
	
	public TabSignView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The WebView must exist under this id in the inflated layout; onActivite and
		// onBackPressed use it without a null check, so they must only be called after inflation.
		mWebView = (WebView)findViewById(R.id.webview);
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// mContext is cast to AppActivity, so this view must be hosted by that activity or
				// the cast throws.
				if(null != mContext){
					((AppActivity)mContext).showLoadingLayer(false);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (null != mContext) {
					((AppActivity) mContext).closeLoadingLayer(true);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(mContext, description, Toast.LENGTH_SHORT).show();
			}
			
		});
		
		mWebView.setWebChromeClient(new WebChromeClient(){});
		
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);  
		
		// Page script reaches the HookInterface instance through the global name touch.
		mWebView.addJavascriptInterface(new HookInterface(), "touch");

		mURL = "http://dzs.qq.com/m/2014app/sign.htm";
		
	}
	
	@Override
	public void onActivite() {
		super.onActivite();

		ReloginWatcher mReloginWatcher = ReloginWatcher.getInstance(mContext);
		boolean bLogined = mReloginWatcher.isLogined();
		
		// Cookies are written before loadUrl so the first request already carries them; the page
		// is reloaded on every activation.
		if (bLogined) {
			setCookie();
			mWebView.loadUrl(mURL);
		} else {
			Toast.makeText(mContext, R.string.tip_loginqq, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Writes login cookies for the main domain and two subdomains from stored preferences, then
	 * syncs them to storage.
	 */
	public void setCookie() {
		CookieSyncManager pManager = CookieSyncManager
				.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		Preference pref = Preference.getInstance(mContext);
		String uin = pref.readSharedPreferences("ACCOUNT");
		// Without a stored account nothing is written and sync is skipped too.
		if (uin == null || "".equals(uin)) {
			return;
		}
		String strUin = getCookieUin(uin);
		String strSkey = pref.readSharedPreferences("SKEY");
		String strPSkey = pref.readSharedPreferences("PSKEY");
		String strBBSPSkey = pref
				.readSharedPreferences("BBSPSKEY");

		// The padded uin goes to every domain, while each domain gets its own key preference.
		cookieManager.setCookie("qq.com", "uin=" + strUin + ";domain=qq.com");
		cookieManager.setCookie("qq.com", "skey=" + strSkey + ";domain=qq.com");

		cookieManager.setCookie("game.qq.com", "p_uin=" + strUin + ";domain=game.qq.com");
		cookieManager.setCookie("game.qq.com", "p_skey=" + strPSkey + ";domain=game.qq.com");

		cookieManager.setCookie("gamebbs.qq.com", "p_uin=" + strUin + ";domain=gamebbs.qq.com");
		cookieManager.setCookie("gamebbs.qq.com", "p_skey=" + strBBSPSkey + ";domain=gamebbs.qq.com");

		String servID = pref.readSharedPreferences("SERVER_ID");
		String roleID = pref.readSharedPreferences("ROLE_ID");
		
		// The role and server cookies are written only when both values are stored.
		if(servID!=null && roleID!=null){
			cookieManager.setCookie("qq.com", "dzs_app_bind_roleid=" + roleID +";domain=qq.com");
			cookieManager.setCookie("qq.com", "dzs_app_bind_area=" + servID +";domain=qq.com");
		}
		pManager.sync();
	}

	/**
	 * Turns a numeric account string into the cookie form by adding an o prefix and padding to ten
	 * digits, e.g. "12345" has length 5 so it becomes "o0000012345"; lengths below 4 or above 9
	 * (an empty string included) only get the o prefix, and null is returned unchanged.
	 */
	public String getCookieUin(String uin) {
		if (uin == null) {
			return uin;
		}
		String strUin;
		int len = uin.length();
		switch (len) {
		case 4:
			strUin = "o000000" + uin;
			break;
		case 5:
			strUin = "o00000" + uin;
			break;
		case 6:
			strUin = "o0000" + uin;
			break;
		case 7:
			strUin = "o000" + uin;
			break;
		case 8:
			strUin = "o00" + uin;
			break;
		case 9:
			strUin = "o0" + uin;
			break;
		default:
			strUin = "o" + uin;
			break;
		}
		return strUin;
	}
	
	@Override
	public boolean onBackPressed() {
		// Consumes the back press while the WebView has history; returning true stops the parent
		// from handling it.
		if(mWebView.canGoBack()){
			mWebView.goBack();
			return true;
		}
		return super.onBackPressed();
	}
	
	/**
	 * Object exposed to page script; bindRole only shows the bind-area tip.
	 */
	final public class HookInterface {
		
		public void bindRole(){
			Toast.makeText(mContext, R.string.tip_bindarea, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
}
