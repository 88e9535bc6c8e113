package com.tencent.app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.tencent.app.R;
import com.tencent.app.TestServers;
import com.tencent.app.utils.Preference;
import com.tencent.cache.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * A long-pressed wallpaper is downloaded into the media store once; asked again (image
 * cached, or after a restart only the stored file) it says it is there.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {
	@Test
	public void longPressSavesImageOnce() throws Exception {
		TestServers.startWeb();
		String url = "http://gallery.example/m/2014app/wallpaper/1.jpg";
		WallpaperActivity a = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		ShadowContentResolver cr = mediaStore(a);
		WebView web = imageAt(a, url);
		// Pass 1 downloads the image, pass 2 finds it cached, and pass 3 finds only the stored
		// file. Each pass adds one success toast, and the insert count stays 1.
		for (int i = 1; i <= 3; i++) {
			if (i == 3) {
				ImageManager.getInstance().saveImage(url, null); // as after a restart
			}
			shadowOf(web).getOnLongClickListener().onLongClick(web);
			ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
			// Item 0 of the long-press dialog starts the save.
			list.performItemClick(null, 0, 0);
			// The lambda needs an effectively final copy of i. Waiting for the i-th toast makes
			// sure this pass showed its own toast.
			int toasts = i;
			TestServers.await(() -> ShadowToast.shownToastCount() == toasts);
			assertEquals(a.getString(R.string.download_succ), ShadowToast.getTextOfLatestToast());
			assertEquals(1, cr.getInsertStatements().size());
		}
		// The preference keyed by the url holds the path of the saved file.
		assertTrue(new File(Preference.getInstance(a).readSharedPreferences(url)).length() > 0);
	}

	/** An image whose name has no dot is saved too; a failed download says so. */
	@Test
	public void dotlessNameAndFailedDownload() throws Exception {
		WallpaperActivity a = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		mediaStore(a);
		WebView web = imageAt(a, "http://gallery.example/m/2014app/wallpaper/2");
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		// The result is delivered directly, as type 1 with no error. The url gives a name with no
		// dot.
		a.handleResult(Files.readAllBytes(Paths.get("stubs/standin/web/data/wallpaper1.png")), 1, 0);
		// The toast is posted, so the main looper must run first.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.download_succ), ShadowToast.getTextOfLatestToast());
		// No data with status 404 is a failed download.
		a.handleResult(null, 1, 404);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The media store writes image 1 to its _data file (Robolectric's own stream needs java.io
	 * opened to it on JDK 17).
	 */
	private static ShadowContentResolver mediaStore(WallpaperActivity a) {
		// The tests write only this image. A second insert gets a different uri, and that uri has
		// no stream.
		Uri image = Uri.parse("content://media/external/images/media/1");
		ShadowContentResolver cr = shadowOf(a.getContentResolver());
		cr.registerOutputStreamSupplier(image, () -> {
			try (Cursor c = a.getContentResolver().query(image, new String[] { "_data" }, null, null, null)) {
				c.moveToFirst();
				File file = new File(c.getString(0));
				// The folder of the _data path may not exist yet.
				file.getParentFile().mkdirs();
				return new FileOutputStream(file);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		return cr;
	}

	/** The page, showing an image of that url where it is pressed. */
	private static WebView imageAt(WallpaperActivity a, String url) {
		WebView web = (WebView) a.findViewById(R.id.webview);
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
		return web;
	}
}
