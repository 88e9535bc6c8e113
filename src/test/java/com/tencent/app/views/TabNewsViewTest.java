/*
 * Tests TabNewsView against the local web server that TestServers starts. onActivite fetches the
 * news list and the banner list. The banners become pages of a ScrollPageLayout, with images from
 * ImageManager, and a PageIndicator follows the current page. The loads finish later, so the tests
 * wait with TestServers.await for the list count and the images before asserting. Banner results
 * can also be passed straight to handleResult with a task type and result code, which is how the
 * failure cases run.
 */
package com.tencent.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.app.NewsActivity;
import com.tencent.app.R;
import com.tencent.app.TestServers;
import com.tencent.cache.ImageManager;
import com.tencent.constant.Constants;
import com.tencent.model.BannerItem;
import com.tencent.model.News;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The news list, one banner page per banner with its image, the dots, and a banner's page. */
@RunWith(RobolectricTestRunner.class)
public class TabNewsViewTest {

	@Test
	public void newsAndBanners() throws Exception {
		// Serves the news and banner responses the tab requests.
		TestServers.startWeb();
		Activity host = Robolectric.setupActivity(Activity.class);
		TabNewsView tab = (TabNewsView) View.inflate(host, R.layout.tab_news, null);
		host.setContentView(tab);
		tab.onActivite();
		ListView news = (ListView) tab.findViewById(R.id.list_view);
		ScrollPageLayout pager = (ScrollPageLayout) tab.findViewById(R.id.scroll_layout);
		// Waits for ten news rows, one page group in the pager, and an image on the third banner.
		TestServers.await(() -> news.getAdapter().getCount() == 10 && pager.getChildCount() == 1
				&& ((ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(2)).getDrawable() != null);
		assertEquals("公告 1", ((News) news.getAdapter().getItem(0)).mTitle);
		// The pager's single child holds one ImageView per banner, three here.
		ViewGroup pages = (ViewGroup) pager.getChildAt(0);
		assertEquals(3, pages.getChildCount());
		for (int i = 0; i < 3; i++) {
			// assertSame: each page shows the very bitmap cached for its own URL, so an image goes
			// to the banner whose URL it came from.
			assertSame(ImageManager.getInstance().getImage("http://img.game.example/dzs/banner/" + (i + 1) + ".jpg"),
					((BitmapDrawable) ((ImageView) pages.getChildAt(i)).getDrawable()).getBitmap());
		}
		PageIndicator dots = (PageIndicator) tab.findViewById(R.id.page_indicator);
		assertEquals(3, dots.getTotalItems());
		assertEquals(View.VISIBLE, dots.getVisibility());

		// The dots follow the pager; both count from 0.
		pager.scrollToPage(1);
		assertEquals(1, dots.getCurrentItem());
		// Clicking a page opens NewsActivity with action show_banner and that page's BannerItem as
		// a parcelable extra.
		pages.getChildAt(1).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("show_banner", intent.getAction());
		BannerItem item = intent.getParcelableExtra("bannerItem");
		assertEquals("周末双倍", item.mTitle);
		assertEquals("http://apps.game.example/banner/2.htm", item.mUrl);
	}

	/** A failed banner image leaves its banner without one; the next image goes to the next banner. */
	@Test
	public void failedBannerImageKeepsTheOthersInPlace() throws Exception {
		TestServers.startWeb();
		Activity host = Robolectric.setupActivity(Activity.class);
		TabNewsView tab = (TabNewsView) View.inflate(host, R.layout.tab_news, null);
		host.setContentView(tab);
		JSONArray banners = new JSONArray();
		// The middle banner's image, "none", fails to load.
		for (String img : new String[] { "1", "none", "3" }) {
			banners.put(new JSONObject().put("id", img).put("sTitle", img).put("sContent", "").put("sURL", "")
					.put("imgURL", "http://img.game.example/dzs/banner/" + img + ".jpg").put("dtTime", ""));
		}
		// Status "0", with msg holding the banner array as a JSON string, is the shape parsed as a
		// banner list. Result code 0 here leads to parsing, while 404 below leads to the
		// net_exception toast.
		tab.handleResult(new JSONObject().put("status", "0").put("msg", banners.toString()).toString().getBytes(),
				Constants.TASK_TYPE_FETCH_BANNER_LIST, 0);
		ScrollPageLayout pager = (ScrollPageLayout) tab.findViewById(R.id.scroll_layout);
		TestServers.await(() -> pager.getChildCount() == 1
				&& ((ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(2)).getDrawable() != null);
		ViewGroup pages = (ViewGroup) pager.getChildAt(0);
		// The failed banner keeps a BitmapDrawable with a null bitmap, and image 3 still lands on
		// page 2 instead of moving into the gap.
		assertNull(((BitmapDrawable) ((ImageView) pages.getChildAt(1)).getDrawable()).getBitmap());
		assertSame(ImageManager.getInstance().getImage("http://img.game.example/dzs/banner/3.jpg"),
				((BitmapDrawable) ((ImageView) pages.getChildAt(2)).getDrawable()).getBitmap());
	}

	/** A failed banner list request says so. */
	@Test
	public void failedRequestToasts() {
		Activity host = Robolectric.setupActivity(Activity.class);
		((TabNewsView) View.inflate(host, R.layout.tab_news, null)).handleResult(null,
				Constants.TASK_TYPE_FETCH_BANNER_LIST, 404);
		// Idles the main looper so a posted toast is shown before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(host.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
	}
}
