/*
 * Exercises MessageActivity's paged list against the local web API server. It loads ten rows
 * first, five more when a scroll reaches the end and goes idle, and then a "no more" toast; a
 * clicked row opens NewsDetailActivity. The second test feeds handleResult empty, unparsable and
 * failed replies and checks the no-message and retry views. It also calls DataLoadHelper directly
 * to record which callback each reply reaches.
 */
package com.tencent.app.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.app.NewsDetailActivity;
import com.tencent.app.R;
import com.tencent.app.TestServers;
import com.tencent.constant.Constants;
import com.tencent.model.News;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Page 1, later pages on scrolling to the end, "no more", and a row's detail. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	@Test
	public void pagesAndDetail() throws Exception {
		TestServers.startWeb();
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_view);
		TestServers.await(() -> list.getAdapter().getCount() == 10);
		// The list's scroll listener is driven by hand: onScroll reports the visible window, and
		// the idle state change that follows decides whether to load the next page.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// First row 0, 10 visible and 10 in total puts the last row on screen.
		scroll.onScroll(list, 0, 10, 10);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServers.await(() -> list.getAdapter().getCount() == 15);
		// 5 + 10 = 15 reaches the end of 15 rows and asks for a page the server answers with
		// nothing, so the count stays 15.
		scroll.onScroll(list, 5, 10, 15);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServers.await(() -> a.getString(R.string.no_more_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(15, list.getAdapter().getCount());

		// Row 11, the twelfth, opens the detail expected to show notice 12.
		list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
		Intent detail = shadowOf(a).getNextStartedActivity();
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
		String[] shown = { "公告 12", "2014-05-04 10:00:00", "第 12 条公告的内容。" };
		int[] ids = { R.id.msg_title, R.id.msg_time, R.id.msg_content };
		for (int i = 0; i < 3; i++) {
			assertEquals(shown[i], ((TextView) d.findViewById(ids[i])).getText().toString());
		}
	}

	/**
	 * An empty first page says "no messages"; a failed request or a reply that does not parse
	 * shows the retry view; the helper's rules.
	 */
	@Test
	public void emptyPageFailureAndHelperRules() throws Exception {
		TestServers.startWeb();
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_view);
		View retry = a.findViewById(R.id.network_404_layout);
		TestServers.await(() -> list.getAdapter().getCount() == 10);
		// msg holds a JSON array inside a string; an empty one shows the no_msg view and toast.
		a.handleResult("{\"status\":\"0\",\"msg\":\"[]\"}".getBytes(), Constants.TASK_TYPE_QUERY_NEWS, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.no_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_msg).getVisibility());
		// Unparsable text and a failed 404 request both toast net_exception and show the retry
		// view.
		a.handleResult("oops".getBytes(), Constants.TASK_TYPE_QUERY_NEWS, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, retry.getVisibility());
		a.handleResult(null, Constants.TASK_TYPE_QUERY_NEWS, 404);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, retry.getVisibility());
		// Clicking retry hides the retry view as INVISIBLE, not GONE.
		retry.performClick();
		assertEquals(View.INVISIBLE, retry.getVisibility());

		// The callbacks append to one string, so the final assertion also checks their order.
		StringBuilder calls = new StringBuilder();
		DataLoadHelper helper = new DataLoadHelper(a, new DataLoadHelper.ILoadDataResponse() {
			public void onLoadDateNoMore() {
				calls.append("none ");
			}

			public void onLoadDataComplete(ArrayList<News> news) {
				calls.append(news.size());
			}

			public void onLoadDataError() {
				calls.append("error ");
			}
		});
		// A negative code reaches onLoadDataError, while an unparsable body and a status of -1
		// each reach onLoadDateNoMore, giving "error none none ".
		helper.handleResult(null, Constants.TASK_TYPE_QUERY_NEWS, -1);
		helper.handleResult("oops".getBytes(), Constants.TASK_TYPE_QUERY_NEWS, 0);
		helper.handleResult("{\"status\":\"-1\",\"msg\":\"\"}".getBytes(), Constants.TASK_TYPE_QUERY_NEWS, 0);
		assertEquals("error none none ", calls.toString());
	}
}
