/*
 * Shows the user's stored account, area, server, role and job icon, and hosts a sign-in web page
 * in a WebView that carries login cookies. Each time the activity resumes, onResume reads the
 * binding data from Preference. With no account it sends the user to LoginActivity; otherwise it
 * fills the labels and, if ReloginWatcher reports a login, writes cookies through setCookie and
 * loads the sign page. The sign button runs the page's exchange() script and hides itself. The
 * page calls back through HookInterface, registered as "touch", to show or hide the button or ask
 * for binding. Load failures and network checks swap the WebView for the empty view, which reloads
 * when tapped.
 */
package com.tencent.app.sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.app.AccountMgrActivity;
import com.tencent.app.BaseActivity;
import com.tencent.app.BindActivity;
import com.tencent.app.R;
import com.tencent.app.utils.HttpUtils;
import com.tencent.app.utils.Preference;
import com.tencent.app.utils.Util;
import com.tencent.constant.Constants;
import com.tencent.login.LoginActivity;
import com.tencent.login.ReloginWatcher;
import com.tencent.model.MyWebChromeClient;

import java.io.IOException;
import java.io.InputStream;

public class SignActivity extends BaseActivity implements android.view.View.OnClickListener {
	
	private ImageView mImageV, mQQMgrBtn, mBindBtn;
	private ImageView mSignBtn;
	private TextView mUinV, mAreaV, mServerV, mRoleV, mUnbindV;
	/**
	 * Built in initAnim at the end of onCreate and reused every time the sign button is shown or
	 * hidden.
	 */
	private TranslateAnimation mHiddenAction, mShowAction;
	
	private ImageButton backBtn;
	
	private WebView mWebView;
	private View mEmptyView;
	
	/**
	 * Cached from Preference in onResume; the null checks there treat null as not bound.
	 */
	private String mUin, mArea, mAreaID,mServer,mRole, mRoleID, mJobID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		
		backBtn = (ImageButton)findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
			}
		});
		
		mImageV = (ImageView)findViewById(R.id.pic);
		mUinV = (TextView)findViewById(R.id.uin);
		mAreaV = (TextView)findViewById(R.id.area);
		mServerV = (TextView)findViewById(R.id.server);
		mRoleV = (TextView)findViewById(R.id.role);
		mUnbindV = (TextView)findViewById(R.id.unbind);

		//跳转到账号管理页面
		mQQMgrBtn = (ImageView)findViewById(R.id.img_qq);
		mQQMgrBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aIntent = new Intent(SignActivity.this,AccountMgrActivity.class);
				// Started for a result so that onActivityResult can also close this screen when
				// the account page returns Constants.RESULT_CODE_HOME.
				startActivityForResult(aIntent, 0);
			}
		});
		
		//跳转到绑定界面
		mBindBtn = (ImageView)findViewById(R.id.img_change);
		mBindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aIntent = new Intent(SignActivity.this,BindActivity.class);
				startActivity(aIntent);
			}
		});
		
		mEmptyView = findViewById(R.id.network_404_layout);
		// Taps on the empty view go to onClick, which re-checks the network and reloads.
		mEmptyView.setOnClickListener(this);
		
		/*
		 * 初始化签到界面，加载
		 */
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setSupportZoom(true);
		
		// Runs for every page load: the loading layer opens at start and closes at finish, and an
		// error toasts its description and shows the empty view.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoadingLayer(false);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeLoadingLayer(true);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(SignActivity.this, description, Toast.LENGTH_SHORT).show();
				showEmptyView();//失败显示emptyview
			}
		});
		mWebView.setWebChromeClient(new MyWebChromeClient(this));
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Page script reaches HookInterface through the global object touch, for example
		// touch.enableSignBtn().
		mWebView.addJavascriptInterface(new HookInterface(), "touch");
		
		mSignBtn = (ImageView)findViewById(R.id.img_sign);
		mSignBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls exchange() in the loaded sign page and hides the button at once; the page
				// can bring it back through touch.enableSignBtn().
				mWebView.loadUrl("javascript:exchange();");
				disableSignBtn();
			}
		});
		
		//初始化动画 
		initAnim();
	}
	
	public void initAnim() {
		// Y moves from 1.0 to 0.0 of the button's own height over 500 ms, so it slides up from one
		// height below into place; X stays at 0.
		mShowAction = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
	    );
		mShowAction.setDuration(500);//设置动画持续时间
		
		// The reverse move: from its resting place down by one own height, also over 500 ms.
		mHiddenAction = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
	    );
		mHiddenAction.setDuration(500);
	}
	
	/**
	 * Attaches the hide slide, then takes the button out of the layout with GONE.
	 */
	private void disableSignBtn() {
		mSignBtn.setAnimation(mHiddenAction);
		mSignBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Attaches the slide-up, then makes the button visible again.
	 */
	private void enableSignBtn() {
		mSignBtn.setAnimation(mShowAction);
		mSignBtn.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		/*
	    * 1.QQ绑定判断
	    */
		Preference pref = Preference.getInstance(this);
		// Read again on every resume, so changes made in the account or bind screens appear on
		// return.
		mUin = pref.readSharedPreferences("ACCOUNT");
		if(mUin != null){
			mUinV.setText(mUin);
		
		    /*
		    * 2.角色绑定判断
		    */
			mArea = pref.readSharedPreferences("AREA");
			mServer = pref.readSharedPreferences("SERVER");
			mRole = pref.readSharedPreferences("ROLE");
			mJobID = pref.readSharedPreferences("JOB_ID");
			//绑定信息完整
			if(mArea != null && mServer != null && mRole != null && mJobID != null){
				mUnbindV.setVisibility(View.GONE);
				mServerV.setVisibility(View.VISIBLE);
				mRoleV.setVisibility(View.VISIBLE);
				mAreaV.setText(mArea);
				mServerV.setText(mServer);
				mRoleV.setText(mRole);
				refreshIcon(mJobID);
			}else{//绑定信息不完整
				mUnbindV.setVisibility(View.VISIBLE);
				mServerV.setVisibility(View.GONE);
				mRoleV.setVisibility(View.GONE);
				// Clears any job icon left by an earlier complete binding.
				mImageV.setImageBitmap(null);
			}
			
		    /*
		    * 3.刷新签到界面，需完成如下：
		    * A.显示签到按钮
		    * B.加载签到框网页
		    */
			mSignBtn.setVisibility(View.VISIBLE);
			// The button is shown again on every resume, even after a click hid it. The page loads
			// only with a login, and setCookie runs first so the request carries the cookies.
			if (ReloginWatcher.getInstance(this).isLogined()){
				setCookie();
			    //加载签到网页
				mWebView.loadUrl("http://sign.site.example/m/2014app/sign.htm");
			}
		}else{
			// With no stored account nothing loads and LoginActivity opens; when the user comes
			// back, onResume runs again and rereads the account.
			Toast.makeText(this, R.string.tip_loginqq, Toast.LENGTH_SHORT).show();
			Intent aIntent = new Intent(this, LoginActivity.class);
			startActivity(aIntent);
		}
	}
	
	/**
	 * 刷新人物头像
	 * @param jobID
	 */
	private void refreshIcon(String jobID){
		//刷新该用户的头像到imageView控件
		try {
			// A job id with no mapped file name leaves the current image unchanged. An IOException
			// from opening or reading the asset is printed and also leaves it unchanged.
			String fileName = Constants.mIconIDMap.get(jobID);
			if(fileName != null){
				InputStream is = getAssets().open("icon/"+fileName);
				byte[] data = Util.inputStreamToByte(is);
				Bitmap aBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				mImageV.setImageBitmap(aBitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops posted Runnables, such as those from HookInterface, so none of them touch views
		// after the activity is destroyed.
		if(mHandler!=null) mHandler.removeCallbacksAndMessages(null);
	}
	
	public void setCookie() {
		/*
		 * 填充cookie
		 */
		CookieSyncManager pManager = CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();       
        cookieManager.setAcceptCookie(true);

        Preference pref = Preference.getInstance(this);
        String uin = pref.readSharedPreferences("ACCOUNT");
	 	// An empty account string counts as logged out, the same as null.
	 	if ( uin != null && !"".equals(uin)) {
 		    /*
	 		 * 登录过的情况下
	 		 */
	 	    //cookie格式的uin
	 	    String strUin = getCookieUin(uin);
	 	    //主域名常用skey
	 	    String strSkey = pref.readSharedPreferences("SKEY");
		    //游戏域名常用pskey
	 	    String strPSkey = pref.readSharedPreferences("PSKEY");
	 	    //论坛域名常用pskey
	 	    String strBBSPSkey = pref.readSharedPreferences("BBSPSKEY");
	 	    
	 	    //Cookie K-V对的设置
	        cookieManager.setCookie("site.example", "uin=" + strUin+ ";domain=site.example");      
	        // The main domain gets uin and skey. The game and forum domains each get p_uin plus
	        // their own p_skey, and all three use the padded value from getCookieUin.
	        cookieManager.setCookie("site.example", "skey=" + strSkey + ";domain=site.example");
	        cookieManager.setCookie("game.site.example", "p_uin=" + strUin + ";domain=game.site.example");      
	        cookieManager.setCookie("game.site.example", "p_skey=" + strPSkey + ";domain=game.site.example");
	        cookieManager.setCookie("gamebbs.site.example", "p_uin=" + strUin + ";domain=gamebbs.site.example");
	        cookieManager.setCookie("gamebbs.site.example", "p_skey=" + strBBSPSkey + ";domain=gamebbs.site.example");
	        
	        /*
	         * 绑定信息：填充用户的服务、角色信息
	         */
		    String servID = pref.readSharedPreferences("SERVER_ID");
		    String roleID = pref.readSharedPreferences("ROLE_ID");
	        // Binding cookies are written only when both ids are stored; otherwise any earlier
	        // ones are left as they were.
	        if(servID != null && roleID != null){
	        	//servID,roleID的K-V对的设置
	            cookieManager.setCookie("site.example", "dzs_app_bind_roleid=" + roleID + ";domain=site.example");      
	            cookieManager.setCookie("site.example", "dzs_app_bind_area=" + servID + ";domain=site.example");
	        }
	        
	        pManager.sync();
	 	}else{
		    /* 
	 		 * 未登录
	 		 */
	 		cookieManager.removeAllCookie();
	 		pManager.sync();
	 	}
	}
	
	public String getCookieUin(String uin){
		// For accounts of 4 to 9 characters, this adds 'o' and left-pads with zeros to 10 digits:
		// "12345" becomes "o0000012345". Any other length, such as 10 or 3, gets only the 'o'.
		if(uin == null){
			return null;
		}
		
		String retCookie;
		switch(uin.length())
		{
			case 9:
				retCookie = "o0" + uin;
				break;
			case 8:
				retCookie = "o00" + uin;
				break;
			case 7:
				retCookie = "o000" + uin;
				break;
			case 6:
				retCookie = "o0000" + uin;
				break;
			case 5:
				retCookie = "o00000" + uin;
				break;
			case 4:
				retCookie = "o000000" + uin;
				break;
			default:
				retCookie = "o" + uin;            
		}
		return retCookie;    
	}
	
	/**
	 * 响应子Activity的结果
	 */
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
        // Any child started for a result that returns the home code closes this screen too; other
        // codes keep it open.
        if(resultCode == Constants.RESULT_CODE_HOME){
        	finish();
			overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
        }
    }
	
	/**
	 * 判断网络是否可用
	 */
	public boolean judgeNetwork(){
		// Returns the network check result and sets the views to match it: true shows the WebView,
		// false shows a toast and the empty view.
		boolean available = HttpUtils.isNetworkAvailable(this);
		if(available){
			hideEmptyView();
		}else{
			Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
			showEmptyView();
		}
		return available;
	}
	
	/**
	 * hideEmptyView and showEmptyView keep exactly one of the two views visible, with null checks
	 * in case a view was not found.
	 */
	private void hideEmptyView(){
		if(mEmptyView!=null) mEmptyView.setVisibility(View.INVISIBLE);
		if(mWebView!=null) mWebView.setVisibility(View.VISIBLE);
	}
	
	private void showEmptyView(){
		if(mEmptyView!=null) mEmptyView.setVisibility(View.VISIBLE);
		if(mWebView!=null) mWebView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// After a passing check the sign page reloads and the button slides back in. Cookies are
		// not rewritten here, so the ones from the last setCookie call are sent.
		if(judgeNetwork()){
			mWebView.loadUrl("http://sign.site.example/m/2014app/sign.htm");
			enableSignBtn();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Must follow finish so the left-right pair replaces the default exit animation.
		overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
	}
	
	
	/**
	 * 签到界面JS交互接口
	 */
	public final class HookInterface{
		/**
		 * 绑定角色
		 */
		public void bindRole(){
			// Called from page script: shows the bind tip and opens BindActivity.
			Toast.makeText(SignActivity.this, R.string.tip_bindarea, Toast.LENGTH_SHORT).show();
			Intent aIntent = new Intent(SignActivity.this, BindActivity.class);
			startActivity(aIntent);
		}
		
		/**
		 * 显示签到按钮
		 */
		public void enableSignBtn() {
			// WebView runs bridge calls on its own background thread, so the view change is posted
			// through the inherited mHandler instead of being made directly.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mSignBtn.setAnimation(mShowAction);
					mSignBtn.setVisibility(View.VISIBLE);
				}
			});
		}
		
		/**
		 * 隐藏签到按钮
		 */
		public void disableSignBtn() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Unlike the activity's own disableSignBtn, no hide animation is attached
					// here.
					mSignBtn.setVisibility(View.GONE);
				}
			});
		}
	}
}
