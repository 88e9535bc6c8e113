/*
 * Tests the "my" tab of AppActivity with account 10001 written to preferences before the tab is
 * first shown. The tab reads the account, area, server, role and job id when it is shown, so the
 * tests change a value and then switch to the home tab and back to make it read again. Screens the
 * tab opens are read from the shadow activity, and results are fed back with receiveResult. The
 * invite test adds a resolvable sharing app and an installed chat-app package to the shadow
 * package manager and checks the request recorded in WXAPIFactory.sLastReq.
 */
package com.tencent.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.app.AccountMgrActivity;
import com.tencent.app.AppActivity;
import com.tencent.app.R;
import com.tencent.app.pay.PayActivity;
import com.tencent.app.utils.Preference;
import com.tencent.constant.Constants;
import com.tencent.login.LoginActivity;
import com.tencent.login.ReloginWatcher;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The "my" tab inside the main window, signed in as 10001. */
@RunWith(RobolectricTestRunner.class)
public class TabPersonViewTest {
	/**
	 * Kept so tests can pause and resume the activity and run its resume checks.
	 */
	private ActivityController<AppActivity> mCtl;
	private AppActivity mActivity;
	private Preference mPref;

	@Before
	public void setUp() {
		// Cleared before the activity is built, so its resume sees no state left by another test.
		ReloginWatcher.clear();
		mCtl = Robolectric.buildActivity(AppActivity.class).setup();
		mActivity = mCtl.get();
		mPref = Preference.getInstance(mActivity);
		mPref.writeSharedPreferences(Constants.ACCOUNT, "10001");
		// The account is written before the tab is first shown, so the tab appears signed in.
		show(R.id.radio_my);
	}

	/**
	 * Checking an already checked RadioButton changes nothing, so a fresh read goes through
	 * another tab first.
	 */
	private void show(int tab) {
		((RadioButton) mActivity.findViewById(tab)).setChecked(true);
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	/** Binds area1/server1/role1 and shows the tab again. */
	private void showBound() {
		mPref.writeSharedPreferences(Constants.AREA, "area1");
		mPref.writeSharedPreferences(Constants.SERVER, "server1");
		mPref.writeSharedPreferences(Constants.ROLE, "role1");
		// Job id 3 selects the role icon through Constants.mIconIDMap.
		mPref.writeSharedPreferences(Constants.JOB_ID, "3");
		show(R.id.radio_home);
		show(R.id.radio_my);
	}

	/** Account, bound role and its icon; unbound when a value is missing; sign-in once signed out. */
	@Test
	public void showsBoundRoleUnboundOrSignIn() throws Exception {
		showBound();
		assertEquals("10001 area1 server1 role1", text(R.id.uin) + " " + text(R.id.area) + " " + text(R.id.server)
				+ " " + text(R.id.role));
		assertEquals(View.GONE, mActivity.findViewById(R.id.unbind).getVisibility());
		ImageView pic = mActivity.findViewById(R.id.pic);
		// sameAs compares pixels, so the picture must be the asset that mIconIDMap names for job
		// 3.
		assertTrue(((BitmapDrawable) pic.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(
				mActivity.getAssets().open("icon/" + Constants.mIconIDMap.get("3")))));

		// Without a job id the tab shows unbound: the unbind view appears, the server field is
		// gone, and the picture's bitmap is null.
		mPref.removeSharedPreferences(Constants.JOB_ID);
		show(R.id.radio_home);
		show(R.id.radio_my);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.unbind).getVisibility());
		assertEquals(View.GONE, mActivity.findViewById(R.id.server).getVisibility());
		assertNull(((BitmapDrawable) pic.getDrawable()).getBitmap());

		// 10001 holds no local tickets, so resume drops it and the tab asks for sign-in.
		mCtl.pause().resume();
		IntentForResult login = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login request uses the my tab's radio id as its request code.
		assertEquals(R.id.radio_my, login.requestCode);
	}

	/** After log out, an account with no binding shows no area of the one before. */
	@Test
	public void accountChangeClearsArea() {
		showBound();
		assertEquals("area1", text(R.id.area));
		// Opens AccountMgrActivity for a result.
		mActivity.findViewById(R.id.img_qq).performClick();
		IntentForResult mgr = shadowOf(mActivity).getNextStartedActivityForResult();
		// The main activity is paused while the account screen runs, receives the result, and then
		// resumes.
		mCtl.pause();
		AccountMgrActivity m = Robolectric.buildActivity(AccountMgrActivity.class, mgr.intent).setup().get();
		m.findViewById(R.id.logout_icon).performClick();
		// Hands the logout screen's result code back under the intent the main activity started it
		// with.
		shadowOf(mActivity).receiveResult(mgr.intent, shadowOf(m).getResultCode(), null);
		mCtl.resume();
		// The new account has no binding, so the tab must show unbound with an empty area, not
		// area1.
		mPref.writeSharedPreferences(Constants.ACCOUNT, "10002");
		show(R.id.radio_my);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.unbind).getVisibility());
		assertEquals("", text(R.id.area));
	}

	/** Quick recharge opens PayActivity, which loads the pay page with the stored SID. */
	@Test
	public void quickRechargeLoadsPayPageWithSid() {
		// PayActivity's loaded URL is URL_PAY followed by this SID.
		mPref.writeSharedPreferences(Constants.SID, "sid1");
		mActivity.findViewById(R.id.quick_recharge).performClick();
		Intent pay = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		PayActivity p = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		assertEquals(Constants.URL_PAY + "sid1", shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/**
	 * Each call opens a new invite dialog and returns its app grid.
	 */
	private GridView invite() {
		mActivity.findViewById(R.id.invite_friend).performClick();
		return ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
	}

	/** No menu without sharing apps; the chat app first; a pick sends the share. */
	@Test
	public void inviteListsAppsAndSendsPick() {
		// With no app resolving a plain-text send, the click opens no dialog and starts nothing.
		mActivity.findViewById(R.id.invite_friend).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		ResolveInfo qq = new ResolveInfo();
		qq.activityInfo = new ActivityInfo();
		qq.activityInfo.packageName = "com.tencent.mobileqq";
		qq.activityInfo.applicationInfo = new ApplicationInfo();
		qq.activityInfo.applicationInfo.packageName = qq.activityInfo.packageName;
		shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), qq);
		// With the chat package installed, two chat entries come before the resolved app.
		PackageInfo chat = new PackageInfo();
		chat.packageName = "com.tencent.mm";
		shadowOf(mActivity.getPackageManager()).installPackage(chat);

		GridView grid = invite();
		// Three cells: the two chat entries and the resolved app, which is shown by its package
		// name.
		assertEquals(3, grid.getAdapter().getCount());
		String[] labels = { mActivity.getString(R.string.weixin_circle), mActivity.getString(R.string.weixin_someone),
				"com.tencent.mobileqq" };
		for (int i = 0; i < 3; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(labels[i], ((TextView) cell.findViewById(R.id.app_name)).getText().toString());
		}
		// Position 1 sends to a single chat (WXSceneSession) titled share_title, then starts the
		// chat package.
		grid.performItemClick(null, 1, 0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.sLastReq.scene);
		assertEquals(mActivity.getString(R.string.share_title), WXAPIFactory.sLastReq.message.title);
		assertEquals("com.tencent.mm", shadowOf(mActivity).getNextStartedActivity().getPackage());

		// Position 2 sends ACTION_SEND aimed at the resolved package. Its text is title, content
		// and download URL joined with no separators.
		invite().performItemClick(null, 2, 0);
		Intent sent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mobileqq", sent.getPackage());
		assertEquals(mActivity.getString(R.string.share_title) + mActivity.getString(R.string.share_content)
				+ mActivity.getString(R.string.downloadurl), sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
