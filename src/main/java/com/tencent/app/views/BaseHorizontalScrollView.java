package com.tencent.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView whose content is a row of pages as wide as the view: a swipe settles on
 * a whole page, and the listener hears the scroll position and the page it settles on.
 */
public class BaseHorizontalScrollView extends HorizontalScrollView {

	public interface OnIndicatorUpdateListener {
		/** Scroll position, 0 at the first page and 1 at the last. */
		void onIndicatorChange(float percent);

		/** The pager settled on page index. */
		void onIndicatorFull(int index);

		/** Number of pages. */
		void onIndicatorInit(int total);
	}

	protected OnIndicatorUpdateListener mIndicator;
	private int mDownScrollX;

	public BaseHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	private int getPageCount() {
		View content = getChildAt(0);
		// Pages are whole view widths: content 1080 wide in a 360 view gives 3. Zero before
		// layout.
		return content == null || getWidth() == 0 ? 0 : content.getWidth() / getWidth();
	}

	/**
	 * Scrolls to the page and reports it.
	 */
	public void scrollToPage(int index) {
		// Clamped, so -1 or past the end settles on the first or last page; with no pages, 0.
		index = Math.max(0, Math.min(index, getPageCount() - 1));
		smoothScrollTo(index * getWidth(), 0);
		if (mIndicator != null) {
			mIndicator.onIndicatorFull(index);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Taken here so the drag's start is known even when a child consumes the down.
			mDownScrollX = getScrollX();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * On release, a move of over a quarter page goes on to the next page that way.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction();
		// Width is 0 before layout and would divide by zero below.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getWidth() > 0) {
			// Width 400, down at 400 (page 1), up at 520: moved 120 > 100, so page 2.
			int page = mDownScrollX / getWidth();
			int moved = getScrollX() - mDownScrollX;
			if (Math.abs(moved) > getWidth() / 4) {
				page += moved > 0 ? 1 : -1;
			}
			scrollToPage(page);
		}
		return handled;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View content = getChildAt(0);
		// Content width less one page: 3 pages of 400 give 800, so scrollX 400 reports 0.5.
		int range = content == null ? 0 : content.getWidth() - getWidth();
		// A single page has no range and reports nothing.
		if (mIndicator != null && range > 0) {
			mIndicator.onIndicatorChange((float) l / range);
		}
	}
}
