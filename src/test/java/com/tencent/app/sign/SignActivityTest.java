/*
 * Checks SignActivity with preferences written per test. With a bound role it shows area, server
 * and role, loads the sign page with cookies set, and its button and JavaScript hooks toggle the
 * button and route to BindActivity. Without an account it asks for login, and with an account but
 * no role it shows the unbound view. Page alerts become dialogs whose positive button confirms the
 * JsResult.
 */
package com.tencent.app.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.app.BindActivity;
import com.tencent.app.R;
import com.tencent.app.utils.Preference;
import com.tencent.login.LoginActivity;
import com.tencent.login.ReloginWatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Daily sign-in with the bound role, the sign page, its button, hooks and alerts. */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {
	private static final String SIGN = "http://sign.site.example/m/2014app/sign.htm";
	private final Application mApp = RuntimeEnvironment.getApplication();
	private Preference mPref;

	@Before
	public void setUp() {
		// ReloginWatcher.clear() is called on the class before each test so that its state is
		// reset between tests.
		ReloginWatcher.clear();
		mPref = Preference.getInstance(mApp);
	}

	private static String text(SignActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Bitmap icon(SignActivity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.pic)).getDrawable()).getBitmap();
	}

	@Test
	public void showsRoleLoadsSignPageAndAnswersHooks() {
		// Keys sit at i and values at i + 1; SERVER_ID and ROLE_ID reappear in the cookies checked
		// below.
		String[] prefs = { "ACCOUNT", "10001", "SKEY", "sk", "AREA", "艾欧", "SERVER", "一区", "ROLE", "剑客",
				"JOB_ID", "3", "SERVER_ID", "7", "ROLE_ID", "99" };
		for (int i = 0; i < prefs.length; i += 2) {
			mPref.writeSharedPreferences(prefs[i], prefs[i + 1]);
		}
		SignActivity a = Robolectric.buildActivity(SignActivity.class).setup().get();
		assertEquals("艾欧一区剑客", text(a, R.id.area) + text(a, R.id.server) + text(a, R.id.role));
		assertNotNull(icon(a));
		WebView web = a.findViewById(R.id.webview);
		assertEquals(SIGN, shadowOf(web).getLastLoadedUrl());
		// A leading "; " lets each cookie be matched with its separator, so "; uin=" cannot match
		// inside another cookie's name.
		String cookies = "; " + CookieManager.getInstance().getCookie("http://site.example");
		// The uin cookie is "o" plus the account zero-padded to ten digits, so 10001 becomes
		// o0000010001. The area cookie takes SERVER_ID 7, and the role cookie takes ROLE_ID 99.
		assertTrue(cookies, cookies.contains("; uin=o0000010001") && cookies.contains("; skey=sk")
				&& cookies.contains("dzs_app_bind_roleid=99") && cookies.contains("dzs_app_bind_area=7"));

		View sign = a.findViewById(R.id.img_sign);
		// The sign button runs the page's exchange function through a javascript: url and hides
		// itself until a hook shows it again.
		sign.performClick();
		assertEquals("javascript:exchange();", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, sign.getVisibility());
		// The hooks object is the one registered under the name "touch". enable and disable need a
		// looper idle before the visibility changes, while bindRole's toast and started activity
		// are checked without one.
		SignActivity.HookInterface touch = (SignActivity.HookInterface) shadowOf(web).getJavascriptInterface("touch");
		touch.enableSignBtn();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, sign.getVisibility());
		touch.disableSignBtn();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, sign.getVisibility());
		touch.bindRole();
		assertEquals(mApp.getString(R.string.tip_bindarea), ShadowToast.getTextOfLatestToast());
		assertEquals(BindActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A JsResult with a no-op listener; by the WebChromeClient contract, onJsAlert returning
		// true means the client handles the alert itself.
		JsResult result = new JsResult(r -> { });
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, SIGN, "签到成功", result));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("签到成功", shadowOf(dlg).getMessage());
		// The positive button confirms the result, which then reads back as true.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(result.getResult());
	}

	@Test
	public void asksForLoginOrShowsUnboundRole() {
		SignActivity a = Robolectric.buildActivity(SignActivity.class).setup().get();
		assertEquals(mApp.getString(R.string.tip_loginqq), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// With ACCOUNT and AREA but no ROLE, the unbind view shows, the role view is GONE and no
		// icon bitmap is set.
		mPref.writeSharedPreferences("ACCOUNT", "10001");
		mPref.writeSharedPreferences("AREA", "艾欧");
		a = Robolectric.buildActivity(SignActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.unbind).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.role).getVisibility());
		assertNull(icon(a));
	}
}
