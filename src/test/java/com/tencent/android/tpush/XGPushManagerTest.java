/*
 * Checks the push path against a local push server that is started before and stopped after each
 * test. Registering sends a register line that names the device id. A pushed message becomes one
 * notification whose intent opens NewsActivity with the message's title, content and url. Once the
 * allow-push preference is false, a dispatched message adds no notification.
 */
package com.tencent.android.tpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.android.tpush.service.PushDispatcher;
import com.tencent.android.tpush.service.channel.protocol.PushMessage;
import com.tencent.app.NewsActivity;
import com.tencent.app.TestServers;
import com.tencent.app.utils.Preference;
import com.tencent.constant.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.push.PushServer;

/** registerPush registers at the push server, whose messages become notifications. */
@RunWith(RobolectricTestRunner.class)
public class XGPushManagerTest {
	private PushServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = PushServer.start(Constants.PUSH_SERVER_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void registerThenPushedMessageOpensNewsUnlessSwitchedOff() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Fixes the Android id so the expected register line can name it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		// Empties the dispatcher singleton's queue, so only this test's register request reaches
		// the server.
		while (PushDispatcher.getInstance().pollRequest() != null) {
			// registers left queued by earlier tests of this JVM
		}
		XGPushManager.registerPush(app);
		// Polls until the server has logged exactly this register line.
		TestServers.await(() -> mServer.getReceived().contains("register android_game 10015 device1"));

		mServer.push("Title", "Body", "http://news.example/1");
		TestServers.await(() -> notifications.size() == 1);
		// The notification's pending intent is unwrapped to check which activity it starts and
		// with which extras.
		Intent intent = shadowOf(notifications.getAllNotifications().get(0).contentIntent)
				.getSavedIntent();
		assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("push_message", intent.getAction());
		assertEquals("Title", intent.getStringExtra("title"));
		assertEquals("Body", intent.getStringExtra("content"));
		assertEquals("http://news.example/1", intent.getStringExtra("url"));

		// With pushes switched off, dispatching even an empty message must leave the count at one.
		Preference.getInstance(app).writeSharedPreferences(Constants.ISALLOWPUSH, false);
		PushDispatcher.getInstance().dispatch(new PushMessage(), null);
		assertEquals(1, notifications.size());
	}
}
