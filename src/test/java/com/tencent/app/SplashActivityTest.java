/*
 * Runs the splash screen twice while advancing the main looper by hand. On the first run it leads
 * to the guide, whose enter button clears the isFirst preference and opens AppActivity. On the
 * second run it goes straight to AppActivity.
 */
package com.tencent.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.app.utils.Preference;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The splash waits 2 s, opens the guide on the first run and the main window after it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private static Intent afterSplash() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Nothing has started at 1900 ms, and the further 100 ms up to 2000 ms starts the next
		// screen, which pins the delay between the two values.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsGuideThenMainWindow() {
		Intent guide = afterSplash();
		assertEquals(AbstructActivity.class.getName(), guide.getComponent().getClassName());
		Activity abstruct = Robolectric.buildActivity(AbstructActivity.class, guide).setup().get();
		abstruct.findViewById(R.id.enter_btn).performClick();
		// readSharedPreferences defaults to true here, so reading false proves the click wrote the
		// flag.
		assertFalse(Preference.getInstance(abstruct).readSharedPreferences("isFirst", true));
		assertEquals(AppActivity.class.getName(),
				shadowOf(abstruct).getNextStartedActivity().getComponent().getClassName());
		// With the flag now saved, the second splash skips the guide.
		assertEquals(AppActivity.class.getName(), afterSplash().getComponent().getClassName());
	}
}
