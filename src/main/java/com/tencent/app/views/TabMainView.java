/*
 * Hosts the home tab: a WebView that loads a fixed start page and exposes a JavaScript bridge
 * named touch, which the page uses to open native screens. Connectivity is checked before the
 * first load and again on each tap of the error view, and the result decides whether the WebView
 * or the error view is visible. Page loads drive AppActivity's loading layer, load errors switch
 * to the error view, and the back key steps through WebView history first. Each bridge call logs a
 * click event before opening the sign-in award, wallpaper or news activity.
 */
package com.tencent.app.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tencent.app.AppActivity;
import com.tencent.app.R;
import com.tencent.app.news.MainNewsActivity;
import com.tencent.app.sign.SignActivity;
import com.tencent.app.utils.HttpUtils;
import com.tencent.app.wallpaper.WallpaperActivity;
import com.tencent.cache.ImageManager;
import com.tencent.constant.Constants;
import com.tencent.network.NetworkAgent;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.Properties;

/**
 * 
 * 显示主界面
 *
 */
public class TabMainView extends MainPartView implements View.OnClickListener{
	private WebView mWebView;
	private View mEmptyView;
	private ImageManager mImageMgr;
	private NetworkAgent mAgent;
	private String mImgURL=null;
	private String pictPath=null;
	public TabMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mWebView = (WebView)findViewById(R.id.webview);
		// This is looked up before any network check or load so that showEmptyView and
		// hideEmptyView can toggle it.
		mEmptyView = this.findViewById(R.id.network_404_layout);
		// JavaScript must be enabled for the page to call the bridge registered below.
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if(mContext!=null){
					((AppActivity)mContext).showLoadingLayer(false);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(mContext!=null){
					((AppActivity)mContext).closeLoadingLayer(true);
				}
			}
			
			// On a load error the description is shown in a toast and the WebView stays hidden
			// behind the error view until a retry.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(mContext, description, Toast.LENGTH_SHORT).show();
				showEmptyView();
			}
			
		});
		
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebChromeClient(new WebChromeClient(){
		});
		
		//添加js 接口函数
		mWebView.addJavascriptInterface(new HookInterface(), "touch");
		mImageMgr = ImageManager.getInstance();
		
		if(judgeNetwork()){
			mWebView.loadUrl("http://dzs.example/m/2014app/index.htm");
		}
		mEmptyView.setOnClickListener(this);
		
	}
	@Override
	public void handleMessage(int nMessageId, Object aObject) {
		//MSG_IMG_SUCC：图片已保存到本地；661：网络不可用
		if (nMessageId == Constants.MSG_IMG_SUCC){
			Bitmap aBitmap=(Bitmap) aObject;
			mImageMgr.saveImage(mImgURL,aBitmap);
			Toast.makeText(this.getContext(), R.string.download_succ, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri=Uri.fromFile(new File(pictPath));
			intent.setData(uri);
			mContext.sendBroadcast(intent);
		}else if(nMessageId==661){
			 Toast.makeText(this.getContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
		}
		// Every id, handled here or not, is passed on to the parent implementation afterwards.
		super.handleMessage(nMessageId, aObject);
	}

	/**
	 * Page script calls these public methods through the touch object, for example
	 * touch.openNews(url). Each one first records a button_click event, then starts an activity
	 * with the right-to-left slide transition.
	 */
	public final class HookInterface{
		public void signAward(){
			//使用自定义属性统计
			Properties prop = new Properties();
			prop.setProperty("name", "点击签到领奖按钮");
			StatService.trackCustomKVEvent(mContext, "button_click", prop);
			
			AppActivity mainActivity = (AppActivity)mContext;
			// SignActivity opens only when checkIfLogined, given the home radio button id, returns
			// true; otherwise nothing more happens here.
			boolean isLogined = mainActivity.checkIfLogined(R.id.radio_home);
			if(isLogined) {
				Intent aIntent = new Intent(mContext, SignActivity.class);
				mainActivity.startActivity(aIntent);
				((Activity)mContext).overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
			}
		}
		
		//下载壁纸
		public void downWallpapers(){
			//使用自定义属性统计
			Properties prop = new Properties();
			prop.setProperty("name", "点击壁纸下载按钮");
			StatService.trackCustomKVEvent(mContext, "button_click", prop);
			
			Intent aIntent = new Intent(mContext, WallpaperActivity.class);
			mContext.startActivity(aIntent);
			((Activity)mContext).overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
		}
		
		//打开新闻页
		public void openNews(String pageUrl){
			//使用自定义属性统计
			Properties prop = new Properties();
			// The event name includes the page URL, so each news link is counted separately.
			prop.setProperty("name", "点击新闻页："+pageUrl);
			StatService.trackCustomKVEvent(mContext, "button_click", prop);
			
			
			Intent it = new Intent(mContext, MainNewsActivity.class);
			// MainNewsActivity receives the page URL under the url extra.
			it.putExtra("url", pageUrl);
			mContext.startActivity(it);
			((Activity)mContext).overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
		}
		
	}
	@Override
	public void onActivite() {
		super.onActivite();
	}
	
	/**
	 * Returns the connectivity result and also shows either the WebView or the error view with a
	 * toast, so callers load only on true.
	 */
	public boolean judgeNetwork(){
		boolean isAvai = HttpUtils.isNetworkAvailable(mContext);
		if(isAvai){
			//网络OK
			hideEmptyView();
		}else{
			Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
			showEmptyView();
		}
		return isAvai;
	}
	
	@Override
	public boolean onBackPressed() {
		// True means the WebView went back one history entry; otherwise the parent decides whether
		// the key is consumed.
		boolean ret = false;
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			ret = true;
		}else{
			ret = super.onBackPressed();
		}
		return ret;
	}

	private void hideEmptyView(){
		if(null != mEmptyView) {
			mEmptyView.setVisibility(View.INVISIBLE);
		}
		if(null != mWebView){
			mWebView.setVisibility(View.VISIBLE);
		}
	}
	
	private void showEmptyView(){
		if(null != mEmptyView) {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		if(null != mWebView){
			mWebView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the error view retries: it rechecks the network and reloads the start page only
		// if the network is available.
		if(judgeNetwork()){
			mWebView.loadUrl("http://dzs.example/m/2014app/index.htm");
		}
	}
}
