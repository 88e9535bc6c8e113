/*
 * Draws one dot per page in a row centred in the view, with the current page in full white.
 * Callers set the count and the current index, and each setter redraws the view.
 */
package com.tencent.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current one highlighted.
 */
public class PageIndicator extends View {
	/**
	 * White at about half alpha for the other pages, against opaque white for the current one.
	 */
	private static final int COLOR_NORMAL = 0x80ffffff;
	private static final int COLOR_CURRENT = 0xffffffff;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private int mTotalItems;
	private int mCurrentItem;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A radius of 3 dp in pixels; for example, density 2 gives 6 px.
		mRadius = 3 * getResources().getDisplayMetrics().density;
	}

	public void setTotalItems(int total) {
		mTotalItems = total;
		invalidate();
	}

	public int getTotalItems() {
		return mTotalItems;
	}

	public void setCurrentItem(int index) {
		mCurrentItem = index;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height asks for four radii, one dot's diameter plus room above and below, and the
		// width takes what the parent offers. With an unspecified width spec it gets 0.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				resolveSize((int) (mRadius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The distance between dot centres is four radii, which leaves a gap of two radii between
		// dots.
		float gap = mRadius * 4;
		// This centres the row. For example, width 300, radius 6 and 3 dots give a gap of 24 and a
		// first centre at (300-48)/2 = 126, so the centres fall at 126, 150 and 174.
		float x = (getWidth() - gap * (mTotalItems - 1)) / 2;
		for (int i = 0; i < mTotalItems; i++) {
			// An mCurrentItem outside 0 to mTotalItems-1 leaves every dot in the normal colour.
			mPaint.setColor(i == mCurrentItem ? COLOR_CURRENT : COLOR_NORMAL);
			canvas.drawCircle(x + gap * i, getHeight() / 2f, mRadius, mPaint);
		}
	}
}
