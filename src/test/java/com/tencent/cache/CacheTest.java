/*
 * Checks StorageManager on the emulated external card: a second save under the same name keeps the
 * first bytes, a missing name reads as null, and a read leaves no descriptor open. It also checks
 * its oldest-first file comparator, then ImageManager's shared placeholder on a miss and its
 * least-recently-used eviction.
 */
package com.tencent.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** StorageManager files and their order, and the ImageManager cache. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	@Test
	public void storageKeepsAnExistingFileAndReadsItBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Nulls the static singleton by reflection, so getInstance builds a new one now that the
		// card is mounted.
		Field self = StorageManager.class.getDeclaredField("mStorageManager");
		self.setAccessible(true);
		self.set(null, null); // built again on this test's card
		StorageManager sm = StorageManager.getInstance();
		// A name unique to this run, so no file from an earlier run is already there.
		String name = System.nanoTime() + ".jpg";
		sm.save2File(name, "one".getBytes());
		sm.save2File(name, "two".getBytes());
		assertArrayEquals("one".getBytes(), sm.readFile(name));
		assertNull(sm.readFile("missing-" + name));
		// Each read closes its file.
		Path file = Paths.get(Environment.getExternalStorageDirectory().getPath(), "com.tencent.app", "Image", name)
				.toRealPath();
		// Each entry under /proc/self/fd is a link to a file this process holds open, so this
		// check works on Linux only.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			assertEquals(0, fds.filter(fd -> file.equals(target(fd))).count());
		}
	}

	private static Path target(Path fd) {
		try {
			return Files.readSymbolicLink(fd);
		} catch (IOException e) {
			return null;
		}
	}

	@Test
	public void filesSortOldestFirst() throws Exception {
		File older = File.createTempFile("old", ".jpg");
		File newer = File.createTempFile("new", ".jpg");
		older.setLastModified(1000000L);
		newer.setLastModified(2000000L);
		// newer appears twice, and equal dates must stay side by side after the older file.
		List<File> files = new ArrayList<File>(Arrays.asList(newer, older, newer));
		Collections.sort(files, StorageManager.fileComparator);
		assertEquals(Arrays.asList(older, newer, newer), files);
	}

	@Test
	public void imageCacheHitsMissesAndDropsTheLeastRecentlyUsed() {
		Application app = RuntimeEnvironment.getApplication();
		ImageManager im = ImageManager.getInstance();
		Bitmap placeholder = im.getImage(app, "http://img.example/none1");
		assertNotNull(placeholder);
		// Two misses return one shared placeholder, and the placeholder is not cached under the
		// url.
		assertSame(placeholder, im.getImage(app, "http://img.example/none2"));
		assertNull(im.getImage("http://img.example/none1"));

		Bitmap a = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		im.saveImage("a", a);
		im.saveImage("b", b);
		assertSame(a, im.getImage(app, "a"));
		// With a and b that makes 33 entries; b goes as the least recently used, while a, read
		// after b was stored, stays.
		for (int i = 0; i < 31; i++) {
			im.saveImage("k" + i, b);
		}
		assertSame(a, im.getImage("a"));
		assertNull(im.getImage("b"));
	}
}
