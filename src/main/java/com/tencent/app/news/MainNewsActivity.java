/*
 * Shows one web page, whose address comes from the launching intent's "url" extra, in a WebView
 * with JavaScript and DOM storage on and file access off. The WebViewClient shows the inherited
 * loading layer while a page loads. When a load fails, it swaps the page for the empty view.
 * Tapping the empty view re-checks the network and reloads the same url. Leaving through the back
 * button or system back plays the left-right transition.
 */
package com.tencent.app.news;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.app.BaseActivity;
import com.tencent.app.R;
import com.tencent.app.utils.HttpUtils;

public class MainNewsActivity extends BaseActivity implements android.view.View.OnClickListener{
	private ImageButton backBtn;
    private TextView title;
	
	private WebView mWebView;
	private View mEmptyView;
	
	/**
	 * Kept from the intent so the empty-view click can reload the same address; null if the extra
	 * was absent.
	 */
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_sec);

		mWebView = (WebView) findViewById(R.id.webview);
		mEmptyView = findViewById(R.id.network_404_layout);
		
		url = getIntent().getStringExtra("url");

		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setAllowFileAccess(false);
		
		// Runs for every page load: the loading layer opens at start and closes at finish. An
		// error shows its description as a toast and hides the WebView behind the empty view.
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
				Toast.makeText(MainNewsActivity.this, description, Toast.LENGTH_SHORT).show();
				showEmptyView();
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mWebView.loadUrl(url);
		
		// The activity itself handles this click, in onClick below.
		mEmptyView.setOnClickListener(this);
		
		backBtn = (ImageButton)findViewById(R.id.news_detail_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
	 * hideEmptyView and showEmptyView keep exactly one of the two views visible. INVISIBLE keeps
	 * both in the layout, and the null checks let them run even if a view was not found.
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
		// Reloads only when the check passes; otherwise the empty view stays up.
		if(judgeNetwork()){
			mWebView.loadUrl(url);
		}
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Must follow finish so the left-right pair replaces the default exit animation.
		overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
	}
}
