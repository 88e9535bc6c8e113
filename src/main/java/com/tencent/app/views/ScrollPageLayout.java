package com.tencent.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The banner pager: views added with addView become pages side by side, each as wide as the
 * pager.
 */
public class ScrollPageLayout extends BaseHorizontalScrollView {

	public ScrollPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The row holding the pages, made on first use unless the layout file gave one.
	 */
	private ViewGroup getPages() {
		// A row given by the layout file is used as it is.
		if (getChildCount() == 0) {
			// super.addView, since this class's addView puts views into the row.
			super.addView(new LinearLayout(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
		}
		return (ViewGroup) getChildAt(0);
	}

	/**
	 * Adds a page after the others.
	 */
	@Override
	public void addView(View child) {
		// getWidth is 0 before layout; onMeasure sets the real width.
		getPages().addView(child, new LinearLayout.LayoutParams(getWidth(), LayoutParams.MATCH_PARENT));
	}

	/**
	 * Reports the number of pages, then each scroll and page change, to the listener.
	 */
	public void setIndicator(OnIndicatorUpdateListener listener) {
		mIndicator = listener;
		// The count is taken now; pages added later are not reported.
		listener.onIndicatorInit(getPages().getChildCount());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (getChildCount() > 0) {
			ViewGroup pages = (ViewGroup) getChildAt(0);
			for (int i = 0; i < pages.getChildCount(); i++) {
				// Each page is set to the pager width on every measure, so content width divided
				// by view width is the page count.
				pages.getChildAt(i).getLayoutParams().width = width;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
