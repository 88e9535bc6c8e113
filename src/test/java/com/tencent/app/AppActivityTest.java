/*
 * Drives AppActivity under Robolectric through its tabs, its handling of the sign-in result, its
 * resume-time ticket check and its cookie writing. setUp clears the relogin watcher, points the
 * sign-in library at the test accounts file and empties the recorded stats events. All three are
 * static and would otherwise carry over between tests. Sign-in is never completed on screen: the
 * tests write the stored account directly or feed result codes back with receiveResult.
 */
package com.tencent.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.app.utils.Preference;
import com.tencent.app.views.TabKFView;
import com.tencent.app.views.TabMainView;
import com.tencent.constant.Constants;
import com.tencent.login.LoginActivity;
import com.tencent.login.ReloginWatcher;
import com.tencent.stat.StatService;

import java.util.Arrays;

import oicq.wlogin_sdk.request.WUserSigInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Before
	public void setUp() {
		ReloginWatcher.clear();
		System.setProperty("wlogin.accounts", "src/test/resources/accounts.properties");
		StatService.getEvents().clear();
	}

	/**
	 * Text of the title bar, which changes with the chosen tab.
	 */
	private static String title(AppActivity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	/** Tab switching, the "my" tab's sign-in and results, stats events, back handling. */
	@Test
	public void tabsResultsStatsAndBack() throws Exception {
		AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
		ViewGroup part = a.findViewById(R.id.mainpart_layout);
		((RadioButton) a.findViewById(R.id.radio_my)).setChecked(true);
		// Checking the "my" tab with no account starts LoginActivity for a result, using the tab's
		// id as request code, and leaves the home view shown.
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(R.id.radio_my, login.requestCode);
		assertTrue(part.getChildAt(0) instanceof TabMainView);

		Preference.getInstance(a).writeSharedPreferences("ACCOUNT", "10001");
		// Result 256 with an account stored shows the "my" tab and its account. RESULT_CODE_HOME
		// then switches back to the home view.
		shadowOf(a).receiveResult(login.intent, 256, null);
		assertEquals(a.getString(R.string.mydzs), title(a));
		assertEquals("10001", ((TextView) a.findViewById(R.id.uin)).getText().toString());
		shadowOf(a).receiveResult(login.intent, Constants.RESULT_CODE_HOME, null);
		assertEquals(a.getString(R.string.dzs_web), title(a));
		assertTrue(part.getChildAt(0) instanceof TabMainView);

		((RadioButton) a.findViewById(R.id.radio_bbs)).setChecked(true);
		assertEquals(a.getString(R.string.bbs), title(a));
		WebView forum = a.findViewById(R.id.webview);
		assertTrue(shadowOf(forum).getLastLoadedUrl().startsWith("http://wsq.discuz.qq.com/"));
		// While the forum page can go back, back steps the web view and shows no exit toast.
		shadowOf(forum).setCanGoBack(true);
		int toasts = ShadowToast.shownToastCount();
		a.onBackPressed();
		assertEquals(1, shadowOf(forum).getGoBackInvocations());
		assertEquals(toasts, ShadowToast.shownToastCount());

		((RadioButton) a.findViewById(R.id.radio_kf)).setChecked(true);
		assertEquals(a.getString(R.string.kf), title(a));
		assertTrue(part.getChildAt(0) instanceof TabKFView);
		// Stats events are recorded as method:label; containsAll ignores their order and any other
		// events.
		assertTrue(StatService.getEvents().containsAll(Arrays.asList("onCreate:", "button_click:点击我的斗战",
				"button_click:点击论坛", "beginPage:客服", "button_click:点击客服")));

		// The first back outside the forum shows the exit hint. After more than two seconds, a
		// back only shows it again, and a second quick back then finishes.
		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2001);
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** Leaving the sign-in screen that the shown "my" tab opened shows the home tab, and asks no more. */
	@Test
	public void leavingSignInShowsHome() {
		ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity a = c.get();
		Preference.getInstance(a).writeSharedPreferences("ACCOUNT", "10001");
		((RadioButton) a.findViewById(R.id.radio_my)).setChecked(true);
		// 10001 holds no local tickets: resume drops it and the shown "my" tab asks for sign-in.
		c.pause().resume().pause();
		// The sign-in request comes from the resume and still carries the "my" tab's id as request
		// code.
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(R.id.radio_my, login.requestCode);
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		// Backing out of sign-in sets its result code, which is handed to the activity as the
		// answer to its request.
		l.onBackPressed();
		shadowOf(a).receiveResult(login.intent, shadowOf(l).getResultCode(), null);
		c.resume();
		assertTrue(((ViewGroup) a.findViewById(R.id.mainpart_layout)).getChildAt(0) instanceof TabMainView);
		assertTrue(((RadioButton) a.findViewById(R.id.radio_home)).isChecked());
		// Once home is shown, the later resume starts no new sign-in.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	/** Resume refreshes the tickets without the password, or drops an account that needs it. */
	@Test
	public void resumeRefreshesTicketsOrDropsAccount() {
		Preference pref = Preference.getInstance(RuntimeEnvironment.getApplication());
		ReloginWatcher w = ReloginWatcher.getInstance(RuntimeEnvironment.getApplication());
		// Wires the watcher's listener to its helper before signing in 10001 with the password.
		w.getWtloginHelper().SetListener(w.getWtloginListener());
		w.getWtloginHelper().GetStWithPasswd("10001", ReloginWatcher.mAppid, ReloginWatcher.mMainSigMap, "secret",
				new WUserSigInfo());
		ShadowLooper.idleMainLooper();
		String skey = pref.readSharedPreferences("SKEY");
		// Building the activity resumes it. After the looper runs, the stored SKEY differs from
		// the one sign-in wrote and equals the one derived from the local tickets.
		ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
		ShadowLooper.idleMainLooper();
		assertEquals("10001", pref.readSharedPreferences("ACCOUNT"));
		assertNotEquals(skey, pref.readSharedPreferences("SKEY"));
		assertEquals(ReloginWatcher.getSkeyByLocalSig("10001"), pref.readSharedPreferences("SKEY"));

		// 10002 has no local tickets, so the next resume removes the stored account.
		pref.writeSharedPreferences("ACCOUNT", "10002");
		c.pause().resume();
		assertNull(pref.readSharedPreferences("ACCOUNT"));
	}

	/** getCookieUin pads to ten digits; setCookie writes each domain's cookies or clears them all. */
	@Test
	public void cookiesFollowStoredAccount() {
		AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The cases as pinned here: null gives null, four and nine digits are zero-padded to ten
		// after "o", ten digits stay as they are, and three digits get only the "o".
		assertNull(a.getCookieUin(null));
		assertEquals("o0000001234", a.getCookieUin("1234"));
		assertEquals("o0123456789", a.getCookieUin("123456789"));
		assertEquals("o1234567890", a.getCookieUin("1234567890"));
		assertEquals("o123", a.getCookieUin("123"));

		Preference pref = Preference.getInstance(a);
		String[][] keys = { { "ACCOUNT", "12345" }, { "SKEY", "S" }, { "PSKEY", "G" }, { "BBSPSKEY", "B" },
				{ "DISCUZ_PSKEY", "D" } };
		for (String[] k : keys) {
			pref.writeSharedPreferences(k[0], k[1]);
		}
		// With all keys stored, setCookie writes uin and skey for qq.com, and p_uin with each
		// domain's own key for game, gamebbs and discuz.
		a.setCookie();
		CookieManager cookies = CookieManager.getInstance();
		assertTrue(cookies.getCookie("http://qq.com/").startsWith("uin=o0000012345; skey=S"));
		assertEquals("p_uin=o0000012345; p_skey=G", cookies.getCookie("http://game.qq.com/"));
		assertEquals("p_uin=o0000012345; p_skey=B", cookies.getCookie("http://gamebbs.qq.com/"));
		assertEquals("p_uin=o0000012345; p_skey=D", cookies.getCookie("http://discuz.qq.com/"));
		// An empty account clears the cookies, and so does a removed one after they were written
		// again.
		pref.writeSharedPreferences("ACCOUNT", "");
		a.setCookie();
		assertNull(cookies.getCookie("http://qq.com/"));
		pref.writeSharedPreferences("ACCOUNT", "12345");
		a.setCookie();
		pref.removeSharedPreferences("ACCOUNT");
		a.setCookie();
		assertNull(cookies.getCookie("http://qq.com/"));
	}
}
