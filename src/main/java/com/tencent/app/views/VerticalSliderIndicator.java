/*
 * A vertical scroll indicator that draws a rounded background track over the whole view, with a
 * thumb on top of it. setTotal sets the thumb's height as a fraction of the view's height.
 * setPercent moves the thumb along the free space left in the track. A tap on the track reports
 * its relative position to an optional listener. When mAutoHide is on, each update shows the view
 * and restarts a three-second timer that hides it.
 */
package com.tencent.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalSliderIndicator extends View {
	private Paint mIndicatorPaint;
	private Paint mBackgroundPaint;
	private float mTotal;
	private RectF mBackgroundRect;

	private RectF mIndicatorRect;
	/**
	 * Thumb height in pixels, taken from the last setTotal call; setPercent subtracts it so the
	 * thumb stays inside the track.
	 */
	private int mIndicatorHeight;
	private static final int INDICATOR_COLOR = 0xff5E2E13;
	private static final int BACKGROUND_COLOR = 0xffA1806E;

	private static final int RADIUS = 5;
	public static final int INDICATOR_HEIGHT = 40;
	public static final int INDICATOR_WIDTH = 5;
	private boolean mAutoHide = false;
	private Handler mHander;

	private Runnable mRunnableAutoHide;

	public VerticalSliderIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		mIndicatorPaint = new Paint();
		mIndicatorPaint.setColor(INDICATOR_COLOR);
		// A 5 by 40 placeholder thumb, used until setTotal sizes it from the real view dimensions.
		mIndicatorRect = new RectF(0, 0, INDICATOR_WIDTH, INDICATOR_HEIGHT);

		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(BACKGROUND_COLOR);

		setVisibility(View.VISIBLE);

		// This handler is bound to the looper of the thread that builds the view, so the delayed
		// hide runs on that thread.
		mHander = new Handler();
		mRunnableAutoHide = new Runnable() {
			@Override
			public void run() {
				hide();
			}
		};
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Reapplies the stored fraction so the thumb height follows the new view height; the track
		// rectangle is then rebuilt to the new size.
		setTotal(mTotal);

		mBackgroundRect = new RectF(0, 0, w, h);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(mBackgroundRect, RADIUS, RADIUS, mBackgroundPaint);
		canvas.drawRoundRect(mIndicatorRect, RADIUS, RADIUS, mIndicatorPaint);
	}

	public interface FastRepostionListner {

		public void onTouchPos(float pos);
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		boolean result = false;

		// Only ACTION_DOWN is reported. Returning false when no listener is set lets the touch go
		// to other views.
		if (event.getAction() == MotionEvent.ACTION_DOWN && mRepostionLister != null) {

			// Maps the tap to a 0 to 1 fraction of the track: a tap at y 100 on a 400 px track
			// reports 0.25.
			float pos = event.getY() / mBackgroundRect.height();
			mRepostionLister.onTouchPos(pos);
			result = true;
		}
		return result;
	};

	public void setTotal(float total) {
		mTotal = total;
		int nWidth = getWidth();

		int nHeight = getHeight();
		if (nHeight < 0)
			return;

		// For example, a 400 px tall view with total 0.25 gives a 100 px thumb. Only the bottom
		// edge moves, so the current top position is kept and the width fills the view.
		mIndicatorHeight = (int) (nHeight * total);
		mIndicatorRect.bottom = mIndicatorRect.top + mIndicatorHeight;
		mIndicatorRect.right = nWidth;
		postInvalidate();
		startAutoHide();

	}

	public void setColor(int backgroundColor, int indicatorColor) {
		mIndicatorPaint.setColor(indicatorColor);
		mBackgroundPaint.setColor(backgroundColor);
		postInvalidate();
	}

	/**
	 * 3s后再消失
	 */
	private void startAutoHide() {
		if (mAutoHide) {
			show();
			// Removing the pending hide first keeps only one queued, so the view disappears three
			// seconds after the latest update, not the first.
			mHander.removeCallbacks(mRunnableAutoHide);
			mHander.postDelayed(mRunnableAutoHide, 3000);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
		postInvalidate();
	}

	public void hide() {
		setVisibility(View.INVISIBLE);
	}

	/**
	 * percent 从0.0到1.0
	 */
	public void setPercent(float percent) {

		// The free travel is the view height minus the thumb height, so a percent of 1.0 puts the
		// thumb's bottom at the view's bottom. With a 400 px view, a 100 px thumb and percent 0.5,
		// the top is 150 and the bottom 250; the multiply and divide by 100 cancel out.
		int nTotoalHeight = getHeight() - mIndicatorHeight;
		int top = (int) (nTotoalHeight * 100.0f * percent / 100.0f);

		mIndicatorRect.top = top;
		mIndicatorRect.bottom = mIndicatorRect.top + mIndicatorHeight;
		postInvalidate();
		startAutoHide();
	}

	private FastRepostionListner mRepostionLister;

	public void setFastRepostionListener(FastRepostionListner aListener) {
		mRepostionLister = aListener;
	}

}
