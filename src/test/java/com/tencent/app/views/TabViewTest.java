/*
 * Drives TabView with synthetic press and release pairs and checks which tab index its switch
 * listener reports. It then draws VerticalSliderIndicator to check where its thumb lands and what
 * position a touch reports. Each view is laid out by hand before it is drawn or touched, since no
 * activity hosts it.
 */
package com.tencent.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** TabView touch handling and the VerticalSliderIndicator. */
@RunWith(RobolectricTestRunner.class)
public class TabViewTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	/**
	 * A press at x=down and a release at x=up, both at y=10 inside the 40 px height; the test
	 * expects a switch to the tab under the release.
	 */
	private static void tap(TabView tab, float down, float up) {
		tab.onTouchEvent(touch(MotionEvent.ACTION_DOWN, down, 10));
		tab.onTouchEvent(touch(MotionEvent.ACTION_UP, up, 10));
	}

	@Test
	public void touchSwitchesToTheReleasedEnabledTab() {
		TabView tab = new TabView(mApp);
		assertFalse(tab.appendTab(""));
		tab.appendTab("A");
		tab.appendTab("B");
		tab.setCompactible(true); // text tabs keep their width
		tab.measure(View.MeasureSpec.makeMeasureSpec(201, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		tab.layout(0, 0, 201, 40);
		tab.draw(new Canvas());
		int[] switched = { -1 };
		tab.setOnTabSwitchListener((view, idx) -> switched[0] = idx);
		tap(tab, 150, 150);
		assertEquals(1, switched[0]);
		assertEquals(1, tab.getCurIndex());
		tap(tab, 150, 50);
		assertEquals(0, switched[0]);
		switched[0] = -1;
		// None of these four taps may switch: a release outside the 201 px view, a release at
		// x=200 just beyond both tabs, and two releases on B once it is disabled.
		tap(tab, 150, 250);
		tap(tab, 50, 200); // past the last tab, inside the view's odd pixel
		tab.setEnable(1, false);
		tap(tab, 150, 150);
		tap(tab, 50, 150); // pressed A, released on the disabled B
		assertEquals(-1, switched[0]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void sliderFollowsPercentAndReportsTouches() {
		VerticalSliderIndicator slider = new VerticalSliderIndicator(mApp, null);
		slider.layout(0, 0, 10, 200);
		slider.setTotal(0.25f);
		slider.setPercent(0.5f);
		Canvas canvas = new Canvas();
		slider.draw(canvas);
		// The thumb is a quarter of the 200 px height, 50 px, placed at half of the free 150 px:
		// top 75, bottom 125.
		assertEquals(new RectF(0, 75, 10, 125), shadowOf(canvas).getLastDrawnRoundRect().rect);
		float[] pos = { -1 };
		// With no listener set the touch is not taken; once one is, y=50 on the 200 px slider
		// reports 50/200 = 0.25.
		assertFalse(slider.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 50)));
		slider.setFastRepostionListener(p -> pos[0] = p);
		assertTrue(slider.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 50)));
		assertEquals(0.25f, pos[0], 0.001f);
	}
}
