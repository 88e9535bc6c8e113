/*
 * Drives the main screen's tabs inside Robolectric activities and checks what each tab loads,
 * which screens it opens, and which cookies and preferences it writes. signIn makes the user
 * signed in by writing the account, key, server and role preferences. ReloginWatcher is cleared
 * before each test. Opened screens are taken one at a time from the shadow activity's queue of
 * started intents. The home test removes the network before building the activity, because the
 * tab's first load already decides whether the retry layout is shown.
 */
package com.tencent.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.tencent.app.AppActivity;
import com.tencent.app.BindActivity;
import com.tencent.app.PictureActivity;
import com.tencent.app.R;
import com.tencent.app.SettingActivity;
import com.tencent.app.news.MainNewsActivity;
import com.tencent.app.sign.SignActivity;
import com.tencent.app.utils.Preference;
import com.tencent.app.wallpaper.WallpaperActivity;
import com.tencent.constant.Constants;
import com.tencent.login.LoginActivity;
import com.tencent.login.ReloginWatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** The home, forum, more and sign tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * The preferences the tabs read sign-in and binding values from, fetched again for each test.
	 */
	private Preference mPref;

	@Before
	public void setUp() {
		// ReloginWatcher is cleared before each test so nothing left by another test changes what
		// the tabs see.
		ReloginWatcher.clear();
		mPref = Preference.getInstance(mApp);
	}

	private void signIn() {
		// Cookies carry the account zero-padded to ten digits after an "o": 10001 becomes
		// o0000010001.
		mPref.writeSharedPreferences(Constants.ACCOUNT, "10001");
		// Ends up as the forum's p_skey cookie.
		mPref.writeSharedPreferences(Constants.DISCUZ_PSKEY, "dz");
		// The server and role ids feed the sign page's dzs_app_bind_area and dzs_app_bind_roleid
		// cookies.
		mPref.writeSharedPreferences(Constants.SERVER_ID, "7");
		mPref.writeSharedPreferences(Constants.ROLE_ID, "99");
	}

	/**
	 * Takes the next started activity's class name, or null if none was started. Each call
	 * consumes one intent.
	 */
	private static String next(Activity a) {
		Intent it = shadowOf(a).getNextStartedActivity();
		return it == null ? null : it.getComponent().getClassName();
	}

	@Test
	public void homeTabRetriesWhenNetworkIsBackAndHooksOpenScreens() {
		ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
		ShadowConnectivityManager net = shadowOf(cm);
		// Keeps the default connected network so it can be restored after the activity has been
		// built without one.
		NetworkInfo up = cm.getActiveNetworkInfo();
		net.setActiveNetworkInfo(null);
		net.clearAllNetworks();
		// Built with no network, the home tab shows the retry layout and loads no URL.
		AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
		WebView web = act.findViewById(R.id.webview);
		View retry = act.findViewById(R.id.network_404_layout);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertNull(shadowOf(web).getLastLoadedUrl());
		// Restoring the network does not reload the page by itself; only the click on the retry
		// layout reloads it and hides the layout.
		net.setActiveNetworkInfo(up);
		retry.performClick();
		assertEquals(View.INVISIBLE, retry.getVisibility());
		assertEquals("http://dzs.example/m/2014app/index.htm", shadowOf(web).getLastLoadedUrl());

		// The page's JavaScript bridge, registered as "touch". Calling its methods directly does
		// what the page would do.
		TabMainView.HookInterface touch = (TabMainView.HookInterface) shadowOf(web).getJavascriptInterface("touch");
		// With no account, the sign-award hook opens login. After signIn, the same call opens the
		// sign screen.
		touch.signAward();
		assertEquals(LoginActivity.class.getName(), next(act));
		signIn();
		touch.signAward();
		assertEquals(SignActivity.class.getName(), next(act));
		touch.downWallpapers();
		assertEquals(WallpaperActivity.class.getName(), next(act));
		// openNews passes the URL on as the "url" extra of the news screen's intent.
		touch.openNews("http://news.example/1.htm");
		Intent news = shadowOf(act).getNextStartedActivity();
		assertEquals(MainNewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("http://news.example/1.htm", news.getStringExtra("url"));
	}

	@Test
	public void forumTabWritesCookiesAndGoesBackInsideThePage() {
		AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Signing in after setup but before the forum radio is clicked is enough, so the cookies
		// are written when the tab is shown.
		signIn();
		act.findViewById(R.id.radio_bbs).performClick();
		WebView web = act.findViewById(R.id.webview);
		assertEquals("http://wsq.discuz.qq.com/?c=index&a=index&siteid=YOUR_SITE_ID&f=inner",
				shadowOf(web).getLastLoadedUrl());
		String cookies = CookieManager.getInstance().getCookie("http://discuz.qq.com");
		// Passing cookies as the message shows the whole cookie string if the check fails.
		assertTrue(cookies, cookies.contains("p_uin=o0000010001") && cookies.contains("p_skey=dz"));
		// Two history entries make going back possible, so the first back press steps back in the
		// page and shows no toast.
		shadowOf(web).pushEntryToHistory("http://wsq.discuz.qq.com/1");
		shadowOf(web).pushEntryToHistory("http://wsq.discuz.qq.com/2");
		act.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertNull(ShadowToast.getTextOfLatestToast());
		// After one step back the page is at its first entry, so this press calls no further
		// goBack and shows the press-again toast instead.
		act.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signTabLoadsSignPageWithCookiesOnlyWhenSignedIn() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// The tab is inflated alone, outside AppActivity, so only its own onActivite logic runs.
		TabSignView tab = (TabSignView) LayoutInflater.from(act).inflate(R.layout.tab_sign, null);
		WebView web = tab.findViewById(R.id.webview);
		// With no account, onActivite only shows the sign-in tip and loads nothing.
		tab.onActivite();
		assertEquals(mApp.getString(R.string.tip_loginqq), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(web).getLastLoadedUrl());
		signIn();
		tab.onActivite();
		assertEquals("http://dzs.qq.com/m/2014app/sign.htm", shadowOf(web).getLastLoadedUrl());
		// The "; " prefix lets each cookie be matched at a name boundary, so "; uin=" cannot match
		// inside "p_uin=".
		String cookies = "; " + CookieManager.getInstance().getCookie("http://qq.com");
		assertTrue(cookies, cookies.contains("; uin=o0000010001") && cookies.contains("dzs_app_bind_roleid=99")
				&& cookies.contains("dzs_app_bind_area=7"));
	}

	@Test
	public void moreGridOpensItsScreensAndSettingKeepsPushSwitch() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// The more grid, inflated alone; items are clicked by position with a null view.
		GridView grid = LayoutInflater.from(act).inflate(R.layout.tab_four, null).findViewById(R.id.more_grid);
		// Position 0 starts no activity.
		grid.performItemClick(null, 0, 0);
		assertNull(next(act));
		grid.performItemClick(null, 2, 2);
		assertEquals(PictureActivity.class.getName(), next(act));
		grid.performItemClick(null, 3, 3);
		assertEquals(BindActivity.class.getName(), next(act));
		grid.performItemClick(null, 4, 4);
		assertEquals(SettingActivity.class.getName(), next(act));

		// Push starts checked. One click stores false under ISALLOWPUSH, and a newly built
		// SettingActivity reads that back as unchecked.
		CheckBox push = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.push_cb);
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(mPref.readSharedPreferences(Constants.ISALLOWPUSH, true));
		push = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.push_cb);
		assertFalse(push.isChecked());
	}
}
