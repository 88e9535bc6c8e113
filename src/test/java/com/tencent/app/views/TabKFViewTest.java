/*
 * Tests the customer-service tab of AppActivity. Its two call buttons start dial intents, and a
 * long press on the QR image saves the image to the media store. Media and FullMedia are content
 * providers registered under the "media" authority that act as the device's media store; Media
 * accepts inserts and FullMedia refuses them. saveQr picks the first entry of the long-press menu,
 * idles the main looper, checks the toast and clears it. The saved file's path is kept in
 * preferences under listenWXUrl, and later saves reuse it without inserting again.
 */
package com.tencent.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.RadioButton;

import com.tencent.app.AppActivity;
import com.tencent.app.R;
import com.tencent.app.utils.Preference;
import com.tencent.cache.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The customer service tab. */
@RunWith(RobolectricTestRunner.class)
public class TabKFViewTest {

	/** The media store as a device has it: each inserted image is a row whose _data is its file. */
	public static class Media extends ContentProvider {
		/**
		 * Counts inserts. Each insert returns the next id, so the first image gets id 1, which
		 * matches the output stream registered for .../media/1.
		 */
		int mRows;

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, ++mRows);
		}

		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(proj);
			// Every query returns one row holding the path of a cache-dir file named after the
			// URI's last segment, so id 1 maps to cacheDir/1. The row has one value, so the
			// projection must have exactly one column.
			c.addRow(new Object[] { new File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath() });
			return c;
		}

		/**
		 * Updates report one changed row and deletes report none; nothing is stored.
		 */
		public int update(Uri uri, ContentValues values, String sel, String[] args) {
			return 1;
		}

		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		public String getType(Uri uri) {
			return null;
		}
	}

	/** A media store that takes no image, as when storage is full or not allowed. */
	public static class FullMedia extends Media {
		/**
		 * A null insert result is what makes the save fail and show download_fail.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}
	}

	private static void saveQr(AppActivity a, int toast) {
		// The long press opens a dialog list whose item 0 is the save entry.
		a.findViewById(R.id.img_weixin).performLongClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).performItemClick(null, 0, 0);
		// Idles the main looper so any posted result and its toast arrive before the check.
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
		// Cleared so the next saveQr cannot pass on this toast.
		ShadowToast.reset();
	}

	@Test
	public void dialsAndSavesQrImageOnce() throws Exception {
		Media media = Robolectric.setupContentProvider(Media.class, "media");
		AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
		File file = new File(a.getCacheDir(), "1");
		// The stream the media store writes image 1 to (the resolver here cannot hand out the
		// provider's file descriptors).
		shadowOf(a.getContentResolver()).registerOutputStream(
				Uri.parse("content://media/external/images/media/1"), new FileOutputStream(file));
		// Storing null under listenWXUrl leaves the image cache empty for that key.
		ImageManager.getInstance().saveImage("listenWXUrl", null);
		((RadioButton) a.findViewById(R.id.radio_kf)).setChecked(true);

		// filterEquals compares action and data, so each button must dial exactly its own number.
		a.findViewById(R.id.btn_normal).performClick();
		assertTrue(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0755-55501234"))
				.filterEquals(shadowOf(a).getNextStartedActivity()));
		a.findViewById(R.id.btn_xinyue).performClick();
		assertTrue(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0100"))
				.filterEquals(shadowOf(a).getNextStartedActivity()));

		saveQr(a, R.string.download_succ);
		// The first save inserts one row, stores the file path, writes bytes to the file, and
		// sends a broadcast whose data is the file URI as its last broadcast.
		assertEquals(1, media.mRows);
		assertEquals(file.getPath(), Preference.getInstance(a).readSharedPreferences("listenWXUrl"));
		assertTrue(file.length() > 0);
		List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		assertEquals(Uri.fromFile(file), sent.get(sent.size() - 1).getData());

		// A repeated save with the path already stored inserts nothing. The same holds after the
		// cache is emptied, as the final count of 1 shows.
		saveQr(a, R.string.download_succ);
		// As after a restart: the image cache is empty, the stored file is found.
		ImageManager.getInstance().saveImage("listenWXUrl", null);
		saveQr(a, R.string.download_succ);
		assertEquals(1, media.mRows);
	}

	@Test
	public void failedSaveSaysSo() {
		Robolectric.setupContentProvider(FullMedia.class, "media");
		AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
		ImageManager.getInstance().saveImage("listenWXUrl", null);
		((RadioButton) a.findViewById(R.id.radio_kf)).setChecked(true);
		saveQr(a, R.string.download_fail);
		// A failed save stores no path.
		assertNull(Preference.getInstance(a).readSharedPreferences("listenWXUrl"));
	}
}
