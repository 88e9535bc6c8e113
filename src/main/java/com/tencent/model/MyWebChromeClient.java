package com.tencent.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.app.R;

/**
 * Shows the page's alert() text in a dialog of the app, confirming the page's result when closed.
 */
public class MyWebChromeClient extends WebChromeClient {
	private final Context mContext;

	public MyWebChromeClient(Context aContext) {
		mContext = aContext;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// Not cancelable, so OK is the only way out; it confirms the result, which the page waits
		// for until then.
		new AlertDialog.Builder(mContext).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).show();
		// True tells the WebView the alert is handled here, so it shows no dialog of its own.
		return true;
	}
}
