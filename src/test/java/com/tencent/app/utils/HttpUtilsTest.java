/*
 * Checks the static helpers of HttpUtils, Telephony and Logger under Robolectric, against shadowed
 * framework services instead of a device. Host and charset decoding use plain inputs. The network
 * checks are driven by setting active and per-type network infos on the shadow ConnectivityManager
 * and by the airplane-mode system setting. Logging is read back from ShadowLog, and the
 * notification sound is checked through every player that a ShadowMediaPlayer create listener
 * records. Each test sets up its own state, and the network test puts airplane mode back to 0
 * before its later steps.
 */
package com.tencent.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/** The rules of HttpUtils, Telephony and Logger. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	/**
	 * The Robolectric application; its shadowed system services are what the code under test
	 * queries.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void hostDecodingAndStreamRules() {
		assertEquals("a.example", HttpUtils.getHost("http://a.example/x/y"));
		assertEquals("a.example", HttpUtils.getHost("http://a.example"));
		// An empty URL gives null rather than an empty host. An unknown charset name makes
		// byteArray2String return null instead of throwing.
		assertNull(HttpUtils.getHost(""));
		assertNull(HttpUtils.byteArray2String("x".getBytes(), "no-such-charset"));
		assertEquals("中", HttpUtils.byteArray2String("中".getBytes(StandardCharsets.UTF_8), "UTF-8"));
		assertEquals("中", HttpUtils.decodeUrl("%E4%B8%AD", "UTF-8"));
		// decodeUrl still works with an unknown charset: '+' still becomes a space.
		assertEquals("a b", HttpUtils.decodeUrl("a+b", "no-such-charset"));
		// Lines come back each ended by \n, so the CRLF and the missing final newline both become
		// \n: "a\r\nb" gives "a\nb\n". A null stream gives an empty string, not null.
		assertEquals("a\nb\n", HttpUtils.stream2String(new ByteArrayInputStream("a\r\nb".getBytes())));
		assertEquals("", HttpUtils.stream2String(null));
	}

	/**
	 * Builds an available NetworkInfo whose detailed state matches the coarse state, with subtype
	 * 0.
	 */
	private static NetworkInfo info(int type, State state) {
		return ShadowNetworkInfo.newInstance(state == State.CONNECTED ? DetailedState.CONNECTED
				: DetailedState.DISCONNECTED, type, 0, true, state);
	}

	@Test
	public void networkChecksFollowAirplaneModeActiveNetworkAndApn() {
		ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
		ShadowConnectivityManager net = shadowOf(cm);
		NetworkInfo mobile = info(ConnectivityManager.TYPE_MOBILE, State.CONNECTED);
		net.setActiveNetworkInfo(mobile);
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, State.DISCONNECTED));
		// Mobile is active and connected and Wi-Fi is disconnected, so the network is available
		// and Telephony reports the active type.
		assertTrue(HttpUtils.isNetworkAvailable(mApp));
		assertEquals(ConnectivityManager.TYPE_MOBILE, Telephony.getConnectedType(mApp));
		// With airplane mode on, a connected mobile network no longer counts, but a connected
		// Wi-Fi entry makes HttpUtils report the network as available again.
		Settings.System.putInt(mApp.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		assertFalse(HttpUtils.isNetworkAvailable(mApp));
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, State.CONNECTED));
		assertTrue(HttpUtils.isNetworkAvailable(mApp));
		// The setting stays in force for the rest of this test, so it is put back before the
		// following steps.
		Settings.System.putInt(mApp.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);

		// With no networks and no active one, both availability checks return false and
		// getConnectedType falls back to -1.
		net.clearAllNetworks();
		net.setActiveNetworkInfo(null);
		assertFalse(HttpUtils.isNetworkAvailable(mApp));
		assertFalse(Telephony.isNetworkAvailable(mApp));
		assertEquals(-1, Telephony.getConnectedType(mApp));
		// A connected Wi-Fi entry is enough for both checks even with no active network, so they
		// look beyond the active network info.
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, State.CONNECTED));
		assertTrue(HttpUtils.isNetworkAvailable(mApp));
		assertTrue(Telephony.isNetworkAvailable(mApp));

		// isWap reads the active network's extra info: "CMWAP" gives true and "cmnet" gives false.
		// The info is changed in place after being set active, and the next call sees the change.
		mobile.setExtraInfo("CMWAP");
		net.setActiveNetworkInfo(mobile);
		assertTrue(HttpUtils.isWap(mApp));
		mobile.setExtraInfo("cmnet");
		assertFalse(HttpUtils.isWap(mApp));
	}

	@Test
	public void loggerDropsMessagesBelowItsLevel() {
		Logger.setLevel(Logger.KWarn);
		// After 99 is set, an error message still gets through while a default-level message does
		// not, as the asserts below require.
		Logger.setLevel(99);
		Logger.log("quiet");
		Logger.log("loud", Logger.KError);
		// The level is put back to KAny before any assert, so a failing assert leaves no raised
		// level behind.
		Logger.setLevel(Logger.KAny);
		// Logger's messages are found under this test class's name as the tag.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HttpUtilsTest");
		assertEquals(1, logs.size());
		assertEquals(Log.ERROR, logs.get(0).type);
		assertTrue(logs.get(0).msg.endsWith("loud"));
	}

	/** The notification sound's player is released when the volume is off and when it has played. */
	@Test
	public void notificationSoundReleasesItsPlayer() {
		// Collects every MediaPlayer created, so the count shows how many times the sound was
		// started.
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Registers the default notification sound as a 100 ms clip, so a started player completes
		// well within the second idled below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(100, 0));
		AudioManager audio = mApp.getSystemService(AudioManager.class);
		// The player must be released even at notification volume 0; at volume 5 it plays and is
		// released on completion.
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
		Telephony.playSystemNotificationRing(mApp);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		Telephony.playSystemNotificationRing(mApp);
		// Advances the main looper by one second of fake time, past the clip's end, so the
		// completion callbacks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Two players means each call creates its own player, and END on both means each was
		// released.
		assertEquals(2, players.size());
		for (MediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}
}
