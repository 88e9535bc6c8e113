/*
 * Checks that ShareUtils.getShareAppInfo keeps only known sharing packages from the apps resolved
 * for a plain-text send intent, in the order found and without repeats.
 */
package com.tencent.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

	/**
	 * Listed apps in the order found, each once; others dropped; no chat entries without the chat
	 * app; null without a context.
	 */
	@Test
	public void shareListKeepsListedAppsOnce() {
		// A null context gives null, not an empty list.
		assertNull(ShareUtils.getShareAppInfo(null));
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = new ArrayList<ResolveInfo>();
		// Four resolves: a listed package, an unlisted one, another listed one, and the first one
		// again. The result must drop the unlisted package and the repeat.
		for (String pkg : new String[] { "com.sina.weibo", "com.example.notes", "com.tencent.mobileqq",
				"com.sina.weibo" }) {
			ResolveInfo r = new ResolveInfo();
			r.activityInfo = new ActivityInfo();
			r.activityInfo.packageName = pkg;
			r.activityInfo.applicationInfo = new ApplicationInfo();
			r.activityInfo.applicationInfo.packageName = pkg;
			found.add(r);
		}
		// The shadow answers only queries matching this action and type, so getShareAppInfo must
		// query with the same intent.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
				found);
		List<ShareUtils.Sharable> apps = ShareUtils.getShareAppInfo(app);
		// No chat-app entries appear because that package is not installed here.
		assertEquals(2, apps.size());
		assertEquals("com.sina.weibo", apps.get(0).mPackageName);
		assertEquals("com.tencent.mobileqq", apps.get(1).mPackageName);
		// An icon is present although none was set on the ResolveInfo, so getShareAppInfo supplies
		// it itself.
		assertNotNull(apps.get(1).mIcon);
	}
}
