/*
 * Runs the app from its splash screen against local web and push servers. The web server answers
 * from the json file on port 18080 and the push server uses the app's push port; finally stops
 * both whatever the screens do. After the splash's display time passes on the main looper, follow
 * builds the activity the last screen started. When that activity is an AbstructActivity, the test
 * presses enter and follows once more. show lays each screen out at 480 by 800, saves it as
 * target/ plus its simple name and .png, and prints its class name with the texts of its visible
 * views.
 */
package com.tencent.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.constant.Constants;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.push.PushServer;
import standin.web.WebApiServer;

/**
 * The start command (README): starts the stand-in servers, launches SplashActivity, lets the
 * splash pass, follows the activity it starts and, on the first-run guide, enters the app; each
 * screen is drawn to target/ and its activity name and texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.setProperty("wlogin.accounts", "src/test/resources/accounts.properties");
		WebApiServer web = new WebApiServer(Paths.get("stubs/standin/web/data/web.json"));
		web.start(18080);
		PushServer push = PushServer.start(Constants.PUSH_SERVER_PORT);
		try {
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			show(splash);
			ShadowLooper.idleMainLooper(Constants.SPLASH_DISPLAY_LENGHT, TimeUnit.MILLISECONDS);
			Activity next = follow(splash);
			// Only this screen has the enter button; any other activity ends the run as the last
			// one drawn.
			if (next instanceof AbstructActivity) {
				next.findViewById(R.id.enter_btn).performClick();
				next = follow(next);
			}
		} finally {
			push.stop();
			web.stop();
		}
	}

	private static Activity follow(Activity from) throws Exception {
		// Takes the intent the previous screen started and builds that activity with it, so its
		// extras arrive as in the app.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity next = Robolectric.buildActivity(cls, intent).setup().get();
		// Waits half a second so work on other threads can post to the main looper, then runs
		// everything queued there.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		show(next);
		return next;
	}

	private static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Exact 480 by 800 specs fix the size, so each screen's image has the same dimensions.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String name = activity.getClass().getSimpleName();
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println(activity.getClass().getName() + " (target/" + name + ".png):" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, and each other text is added in brackets, in tree order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
