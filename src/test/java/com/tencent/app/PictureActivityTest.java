/*
 * Checks that the weekly hero grid fills three named cells whose icons are replaced by downloaded
 * bitmaps. The grid is checked both in PictureActivity and in a TabPictureView inflated into a
 * plain activity. Before each test the HeroManager icon cache is emptied and the id 0 image kept
 * as a placeholder, so a downloaded icon can be told apart from the default. The failure test
 * feeds handleResult bad replies, then restores the network and expects the next resume or
 * activation to load the grid.
 */
package com.tencent.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.app.views.TabPictureView;
import com.tencent.cache.HeroManager;
import com.tencent.constant.Constants;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** Weekly hero ids, then their details; the grid shows names, then the downloaded icons. */
@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {
	/**
	 * The image returned for id 0 on an empty cache, compared by reference to spot icons not yet
	 * downloaded.
	 */
	private Bitmap mPlaceholder;

	@Before
	public void emptyIconCache() throws Exception {
		TestServers.startWeb();
		// Reflection nulls the singleton's cache; otherwise icons from an earlier test would
		// already be present and pass the check at once.
		Field cache = HeroManager.class.getDeclaredField("mHeroImgCache");
		cache.setAccessible(true);
		cache.set(HeroManager.getInstance(), null);
		mPlaceholder = HeroManager.getInstance().getHeroImage(RuntimeEnvironment.getApplication(), 0);
	}

	@Test
	public void activityShowsHeroes() throws Exception {
		Activity a = Robolectric.buildActivity(PictureActivity.class).setup().get();
		checkGrid((GridView) a.findViewById(R.id.grid_view));
	}

	@Test
	public void tabShowsHeroes() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		TabPictureView tab = (TabPictureView) View.inflate(a, R.layout.tab_picture, null);
		a.setContentView(tab);
		// The grid is checked only after onActivite is called on the tab attached as content view.
		tab.onActivite();
		checkGrid((GridView) tab.findViewById(R.id.grid_view));
	}

	private void checkGrid(GridView grid) throws Exception {
		// First waits for three cells, then for every icon to differ from the placeholder, because
		// names can show before their icons.
		TestServers.await(() -> grid.getChildCount() == 3);
		TestServers.await(() -> icon(grid, 0) != mPlaceholder && icon(grid, 1) != mPlaceholder
				&& icon(grid, 2) != mPlaceholder);
		String[] names = { "剑士", "法师", "射手" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
			// Each cell must hold the very bitmap HeroManager now returns for hero id i + 1, so
			// cell 0 holds hero 1.
			assertSame(icon(grid, i), HeroManager.getInstance().getHeroImage(grid.getContext(), i + 1));
		}
	}

	/**
	 * Returns the bitmap in the given child's icon view; the cast fails if the drawable is not a
	 * BitmapDrawable.
	 */
	private static Bitmap icon(GridView grid, int row) {
		View icon = grid.getChildAt(row).findViewById(R.id.icon);
		return ((BitmapDrawable) ((ImageView) icon).getDrawable()).getBitmap();
	}

	/**
	 * No network, an id reply without its list or a detail reply that does not parse says so, in
	 * the activity and in the tab; the next resume or activation loads again.
	 */
	@Test
	public void failedRequestsToastAndRetry() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Keeps the current network info so it can be restored after the offline part.
		NetworkInfo up = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		net.setActiveNetworkInfo(null);
		ActivityController<PictureActivity> c = Robolectric.buildActivity(PictureActivity.class).setup();
		PictureActivity a = c.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		// An HTML body for the id query toasts net_exception.
		a.handleResult("<html>busy</html>".getBytes(), Constants.TASK_TYPE_QUERY_WEEKLY_HERO_ID, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
		net.setActiveNetworkInfo(up);
		// Pausing and resuming runs the load again now that the network is back.
		c.pause().resume();
		checkGrid((GridView) a.findViewById(R.id.grid_view));

		// Reset so the tab's toast below cannot be mistaken for the activity's earlier one.
		ShadowToast.reset();
		TabPictureView tab = (TabPictureView) View.inflate(a, R.layout.tab_picture, null);
		// This tab is inflated but not yet attached, and handleResult is still called on it
		// directly.
		tab.handleResult("<html>busy</html>".getBytes(), Constants.TASK_TYPE_QUERY_WEEKLY_HERO_ID, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
		// The detail reply with an empty list is fed while mRequesting is true; the later
		// onActivite must still load the full grid.
		Field requesting = TabPictureView.class.getDeclaredField("mRequesting");
		requesting.setAccessible(true);
		requesting.set(tab, true); // as while its own load is in flight
		tab.handleResult("{\"status\":\"0\",\"msg\":{\"x\":[]}}".getBytes(), Constants.TASK_TYPE_QUERY_WEEKLY_HERO, 0);
		shadowOf(Looper.getMainLooper()).idle();
		a.setContentView(tab);
		tab.onActivite();
		checkGrid((GridView) tab.findViewById(R.id.grid_view));
	}
}
