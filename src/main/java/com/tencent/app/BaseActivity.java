package com.tencent.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.tencent.constant.Constants;
import com.tencent.login.LoginActivity;

/**
 * Base of the app's activities: a main-thread handler that hands posted messages to
 * handleMessage, and the global loading layer laid over the content.
 */
public class BaseActivity extends Activity implements Handler.Callback {
	protected Handler mHandler;
	private View mLoadingLayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made in onCreate, so postMessage before onCreate has no handler to use.
		mHandler = new Handler(this);
	}

	/**
	 * Sends the message to handleMessage on the main thread; safe to call from any thread.
	 */
	public void postMessage(Message aMsg) {
		mHandler.sendMessage(aMsg);
	}

	/**
	 * Every message ends the loading layer; subclasses handle their own codes first. A server's
	 * Constants.MSG_NO_LOGIN asks for sign-in.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Runs for every message, success or error, so any reply ends the wait.
		closeLoadingLayer(false);
		if (msg.what == Constants.MSG_NO_LOGIN) {
			Toast.makeText(this, R.string.tip_loginqq, Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
		}
		return false;
	}

	/**
	 * Lays global_loading over the content. A cancelable layer closes when it is touched.
	 */
	public void showLoadingLayer(boolean bCancelable) {
		// The layer is made once and reused; later calls only reset its listener and show it.
		if (mLoadingLayer == null) {
			mLoadingLayer = getLayoutInflater().inflate(R.layout.global_loading, null);
			// Clickable so touches stop here and never reach the views beneath.
			mLoadingLayer.setClickable(true);
			((ViewGroup) findViewById(android.R.id.content)).addView(mLoadingLayer);
		}
		// With a null listener the clickable layer swallows touches without closing.
		mLoadingLayer.setOnClickListener(bCancelable ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLoadingLayer(false);
			}
		} : null);
		mLoadingLayer.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the loading layer, fading it out when bAnim is set.
	 */
	public void closeLoadingLayer(boolean bAnim) {
		// Does nothing when never shown or already hidden, so every message can call it.
		if (mLoadingLayer != null && mLoadingLayer.getVisibility() == View.VISIBLE) {
			if (bAnim) {
				mLoadingLayer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
			}
			mLoadingLayer.setVisibility(View.GONE);
		}
	}
}
