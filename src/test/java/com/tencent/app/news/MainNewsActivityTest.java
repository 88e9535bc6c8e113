/*
 * Opens MainNewsActivity with a url extra and checks that the WebView loaded it with the error
 * view hidden. It then fires the WebViewClient's error callback and checks the toast of its
 * description and the swapped visibility of the two views. Last, it checks that a click on the
 * error view reloads the url.
 */
package com.tencent.app.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The news page loads its url, shows the error view on a failed load and retries. */
@RunWith(RobolectricTestRunner.class)
public class MainNewsActivityTest {

	@Test
	public void loadsUrlShowsErrorViewAndRetries() {
		String url = "http://news.example/1.htm";
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainNewsActivity.class).putExtra("url", url);
		MainNewsActivity a = Robolectric.buildActivity(MainNewsActivity.class, it).setup().get();
		WebView web = a.findViewById(R.id.webview);
		View error = a.findViewById(R.id.network_404_layout);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, error.getVisibility());

		// The description passed to onReceivedError is the text the toast must show.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "无法连接", url);
		assertEquals("无法连接", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.INVISIBLE, web.getVisibility());
		web.loadUrl("about:blank"); // what the failed view shows
		// After the blank load, the last loaded url returns to the extra only if the click reloads
		// it.
		error.performClick();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
	}
}
