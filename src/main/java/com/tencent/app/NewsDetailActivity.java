/*
 * Shows one message either as text or as a web page. It picks one of its two views from the intent
 * extras and hides the other.
 */
package com.tencent.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 消息详情：显示 extras 中的 "title"、"time"、"content"；有 "url" 时改为在网页中打开该地址。
 */
public class NewsDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_detail_sec);
		Intent it = getIntent();
		String url = it.getStringExtra("url");
		WebView webView = (WebView) findViewById(R.id.webview);
		// When a url is given, the title, time and content extras are ignored.
		if (url != null) {
			findViewById(R.id.scrollview).setVisibility(View.GONE);
			webView.getSettings().setJavaScriptEnabled(true);
			// A plain WebViewClient keeps link navigation inside this view instead of handing it
			// to a browser app.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(url);
		} else {
			// Missing text extras come back as null, and the text views then show empty.
			webView.setVisibility(View.GONE);
			((TextView) findViewById(R.id.msg_title)).setText(it.getStringExtra("title"));
			((TextView) findViewById(R.id.msg_time)).setText(it.getStringExtra("time"));
			((TextView) findViewById(R.id.msg_content)).setText(it.getStringExtra("content"));
		}
		findViewById(R.id.news_detail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
