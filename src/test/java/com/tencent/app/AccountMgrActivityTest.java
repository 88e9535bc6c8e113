/*
 * Walks the account screen through one session. A password sign-in through the login helper,
 * installed as LoginActivity's static helper, gives account 10001 local tickets. The screen first
 * shows the not-signed-in text, then shows the stored account after a pause and resume. Clicking
 * sign-in starts LoginActivity, and a success result becomes the screen's own result. Logging out
 * clears each stored key, the qq.com cookie and the helper's tickets, then sets result 768 and
 * finishes.
 */
package com.tencent.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.tencent.app.utils.Preference;
import com.tencent.constant.Constants;
import com.tencent.login.LoginActivity;
import com.tencent.login.LoginHelper;
import com.tencent.login.ReloginWatcher;

import oicq.wlogin_sdk.request.WUserSigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The account shown, sign in again, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountMgrActivityTest {
	/**
	 * Each preference key that logout must clear; each is filled with "10001" before the click.
	 */
	private static final String[] KEYS = { "ACCOUNT", "SKEY", "PSKEY", "SID", "BBSPSKEY", "DISCUZ_PSKEY", "AREA",
			"SERVER_ID", "SERVER", "ROLE_ID", "ROLE", "JOB_ID", "AREA_POS", "SERVER_POS", "ROLE_POS" };

	@Test
	public void showsAccountSignsInAgainOrLogsOut() {
		// Points the sign-in library at the test's accounts file.
		System.setProperty("wlogin.accounts", "src/test/resources/accounts.properties");
		LoginHelper helper = new LoginHelper(RuntimeEnvironment.getApplication());
		LoginActivity.mLoginHelper = helper;
		helper.GetStWithPasswd("10001", ReloginWatcher.mAppid, ReloginWatcher.mMainSigMap, "secret", new WUserSigInfo());
		// Runs the queued sign-in callbacks so the tickets exist before they are checked.
		ShadowLooper.idleMainLooper();
		assertFalse(helper.IsNeedLoginWithPasswd("10001", ReloginWatcher.mAppid));

		ActivityController<AccountMgrActivity> c = Robolectric.buildActivity(AccountMgrActivity.class).setup();
		AccountMgrActivity a = c.get();
		TextView account = a.findViewById(R.id.logined);
		assertEquals(a.getString(R.string.unlogin), account.getText().toString());
		Preference pref = Preference.getInstance(a);
		for (String k : KEYS) {
			pref.writeSharedPreferences(k, "10001");
		}
		CookieManager.getInstance().setCookie("qq.com", "uin=o0000010001;domain=qq.com");
		// The account text is read on resume, so a pause and resume picks up the written keys.
		c.pause().resume();
		assertEquals("10001", account.getText().toString());

		a.findViewById(R.id.login).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(a).receiveResult(login, Constants.FLAG_RESULT_LOGIN_SUCCESS, null);
		assertEquals(Constants.FLAG_RESULT_LOGIN_SUCCESS, shadowOf(a).getResultCode());

		a.findViewById(R.id.logout_icon).performClick();
		for (String k : KEYS) {
			assertNull(k, pref.readSharedPreferences(k));
		}
		assertNull(CookieManager.getInstance().getCookie("http://qq.com/"));
		assertTrue(helper.IsNeedLoginWithPasswd("10001", ReloginWatcher.mAppid));
		assertEquals(768, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		// Clears the static helper so later tests don't reuse this one.
		LoginActivity.mLoginHelper = null;
	}
}
