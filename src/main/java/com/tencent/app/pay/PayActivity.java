/*
 * Opens the recharge page in a WebView, with the saved SID added to the end of Constants.URL_PAY.
 * Back steps through the page's own history before it closes the screen.
 */
package com.tencent.app.pay;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.app.BaseActivity;
import com.tencent.app.R;
import com.tencent.app.utils.Preference;
import com.tencent.constant.Constants;

/**
 * 快速充值：充值页 Constants.URL_PAY 加上保存的 SID。
 */
public class PayActivity extends BaseActivity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		String sid = Preference.getInstance(this).readSharedPreferences(Constants.SID);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Keeping navigation inside this WebView is what gives canGoBack a history to walk.
		mWebView.setWebViewClient(new WebViewClient());
		// With no saved SID the bare Constants.URL_PAY is loaded; the SID is added as is, with no
		// encoding.
		mWebView.loadUrl(Constants.URL_PAY + (sid == null ? "" : sid));
		findViewById(R.id.pay_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Goes back in the page's history first.
	 */
	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			// Reached once the WebView is at its first page, which closes the activity.
			super.onBackPressed();
		}
	}
}
