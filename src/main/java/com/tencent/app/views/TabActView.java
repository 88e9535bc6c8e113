/*
 * Shows one web page inside a tab, switching between a WebView and a tap-to-retry error view based
 * on connectivity and load errors. After inflation it sets up the WebView, has the hosting
 * AppActivity show and close a loading layer around each page load, and loads the start page only
 * if the network check passes. Tapping the error view repeats the same check and reload. The back
 * key steps back through the WebView history before falling back to the parent view.
 */
package com.tencent.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tencent.app.AppActivity;
import com.tencent.app.R;
import com.tencent.app.utils.HttpUtils;

/**
 * 
 * 逻辑层 “活动” 处理逻辑
 *
 */
public class TabActView extends MainPartView implements View.OnClickListener{
	private WebView mWebView;
	private View mEmptyView;
	public TabActView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The page start and finish callbacks cast mContext to AppActivity, so this view must be
		// hosted by that activity.
		mWebView = (WebView)findViewById(R.id.webview);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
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
			
			// A load error shows its description in a toast and hides the WebView behind the error
			// view, which the user can tap to retry.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(mContext, description, Toast.LENGTH_SHORT).show();
				showEmptyView();
			}
			
		});
		mWebView.setWebChromeClient(new WebChromeClient(){
			
		});
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		// This must be looked up before judgeNetwork runs, because that method toggles this view's
		// visibility and skips it while it is still null.
		mEmptyView = this.findViewById(R.id.network_404_layout);
		if(judgeNetwork()){
			mWebView.loadUrl("http://wsq.discuz.qq.com/?c=index&a=index&siteid=YOUR_SITE_ID&f=inner");
		}
		
		mEmptyView.setOnClickListener(this);
	}
	@Override
	public void onActivite() {
		super.onActivite();
		//更新cookie信息
		AppActivity appActivity = (AppActivity)mContext;
		appActivity.setCookie();
	}
	
	/**
	 * Returns the connectivity result and, as a side effect, shows either the WebView or the error
	 * view with a toast, so callers load a URL only on true.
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
		// Returns true when the WebView handled the key by going back one history entry; otherwise
		// the parent decides.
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
		if(judgeNetwork()){
			mWebView.loadUrl("http://wsq.discuz.qq.com/?c=index&a=index&siteid=YOUR_SITE_ID&f=inner");
		}
	}

}
