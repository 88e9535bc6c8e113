package com.tencent.app.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the main window's tab views: AppActivity attaches one at a time and calls onActivite
 * when it is shown and onBackPressed before it handles back itself.
 */
public class MainPartView extends RelativeLayout implements Handler.Callback {
	protected Context mContext;
	/**
	 * Bound to the main looper so posts from worker threads run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper(), this);

	public MainPartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Called each time the tab is shown.
	 */
	public void onActivite() {
	}

	/**
	 * Returns true when the tab has handled back itself.
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Hands the id and object to handleMessage on the main thread; safe to call from any thread.
	 */
	public void postMessage(int nMessageId, Object aObject) {
		// obtainMessage takes a message from the shared pool.
		mHandler.obtainMessage(nMessageId, aObject).sendToTarget();
	}

	/**
	 * Override to handle posted ids; always runs on the main thread.
	 */
	public void handleMessage(int nMessageId, Object aObject) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		handleMessage(msg.what, msg.obj);
		// True: the message is consumed here.
		return true;
	}
}
