package com.tencent.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.BindException;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import standin.web.WebApiServer;

/**
 * Test support: the web API stand-in on the JVM's http.proxyPort (started once per JVM, with the
 * sample data of stubs/standin/web/data), and waiting for work that other threads post to the
 * main looper.
 */
public final class TestServers {
	private static WebApiServer sWeb;

	public static synchronized void startWeb() throws Exception {
		if (sWeb == null) {
			// Only one server per JVM; later calls keep the one already running.
			sWeb = new WebApiServer(Paths.get("stubs/standin/web/data/web.json"));
			try {
				// The port is the JVM's http.proxyPort, so requests the app sends through that
				// proxy reach this server.
				sWeb.start(Integer.getInteger("http.proxyPort"));
			} catch (BindException e) {
				// Already serving from another sandbox's copy of this class.
			}
		}
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Idles the main looper before each check so results posted from other threads are
		// handled, then sleeps 20 ms between checks; it gives up after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			Thread.sleep(20);
		}
	}

	private TestServers() {
	}
}
