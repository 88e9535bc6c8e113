/*
 * Checks BindActivity's chain of area, server and role choices against the local web API server,
 * with sign-in written straight into preferences. Helpers click a view and check its toast, or
 * open a radio dialog and pick a row by position. The tests cover a full bind and the preferences
 * it saves, an account that is sent back to login, missing sign-in with bad area replies, and a
 * saved binding loaded while offline.
 */
package com.tencent.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.app.utils.Preference;
import com.tencent.constant.Constants;
import com.tencent.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Areas, servers and roles through the radio dialogs; bind saves the choice and the job id. */
@RunWith(RobolectricTestRunner.class)
public class BindActivityTest {
	/**
	 * Each test sets this field before it uses the helpers, which all read views from it.
	 */
	private BindActivity mActivity;

	/**
	 * A toast of 0 skips the check, which is how pick opens a dialog without expecting any text.
	 */
	private void click(int id, int toast) {
		mActivity.findViewById(id).performClick();
		if (toast != 0) {
			assertEquals(mActivity.getString(toast), ShadowToast.getTextOfLatestToast());
		}
	}

	private void pick(int id, int item) {
		click(id, 0);
		// The dialog that the click opened is the latest one; the row is rebuilt through getView
		// and clicked with the item index as both position and id.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.radio_list);
		list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	/** Signs in as the account for the web API stand-in's role queries. */
	private static Preference signIn(String account) throws Exception {
		TestServers.startWeb();
		// Writes ACCOUNT and PSKEY as the sign-in; the account number decides which role reply the
		// server gives, as the tests below rely on.
		Preference pref = Preference.getInstance(RuntimeEnvironment.getApplication());
		pref.writeSharedPreferences("ACCOUNT", account);
		pref.writeSharedPreferences("PSKEY", "key");
		return pref;
	}

	@Test
	public void bindsTheChosenRole() throws Exception {
		Preference pref = signIn("10001");
		// Only create and start run here, so the three clicks below happen before any area list
		// exists, and each one toasts its own "choose first" message.
		ActivityController<BindActivity> c = Robolectric.buildActivity(BindActivity.class).create().start();
		mActivity = c.get();
		click(R.id.select_area, R.string.no_area);
		click(R.id.select_server, R.string.select_area_first);
		click(R.id.select_role, R.string.select_above);
		// After resume and visible, the test waits for the global loading view to go GONE, which
		// marks the area list as handled.
		c.resume().visible();
		TestServers.await(() -> mActivity.findViewById(R.id.global_loading).getVisibility() == View.GONE);

		// Area 1 with server 1 has no role for this account; an alert says so, and both the role
		// picker and submit report it.
		pick(R.id.select_area, 1);
		pick(R.id.select_server, 1);
		TestServers.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您在该区服没有角色，请选择其它区服", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(R.id.select_role, R.string.no_roles);
		click(R.id.btn_submit, R.string.tip_norole);

		// Area 0 with server 0 has roles, and the first one appears by default before role 1 is
		// picked.
		pick(R.id.select_area, 0);
		pick(R.id.select_server, 0);
		assertEquals("晨曦一服", text(R.id.select_server));
		TestServers.await(() -> "青锋".equals(text(R.id.select_role)));
		pick(R.id.select_role, 1);
		click(R.id.btn_submit, 0);
		TestServers.await(() -> mActivity.isFinishing());
		assertEquals(mActivity.getString(R.string.bind_succ), ShadowToast.getTextOfLatestToast());
		// Each key sits at i and its expected value at i + 1; names, ids, positions and JOB_ID are
		// all checked.
		assertEquals(256, shadowOf(mActivity).getResultCode());
		String[] saved = { "AREA", "一区 晨曦", "AREA_POS", "0", "SERVER", "晨曦一服", "SERVER_ID", "101",
				"SERVER_POS", "0", "ROLE", "紫电", "ROLE_ID", "1002", "ROLE_POS", "1", "JOB_ID", "3" };
		for (int i = 0; i < saved.length; i += 2) {
			assertEquals(saved[i + 1], pref.readSharedPreferences(saved[i]));
		}
	}

	/** The web API's status -2 for an unregistered account's role query asks for sign-in again. */
	@Test
	public void unregisteredAccountSignsInAgain() throws Exception {
		// Account 10002 gets the server's unregistered answer to its role query, which leads back
		// to LoginActivity with a tip_loginqq toast.
		signIn("10002");
		mActivity = Robolectric.buildActivity(BindActivity.class).setup().get();
		TestServers.await(() -> mActivity.findViewById(R.id.global_loading).getVisibility() == View.GONE);
		pick(R.id.select_area, 0);
		pick(R.id.select_server, 0);
		TestServers.await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
		assertEquals(mActivity.getString(R.string.tip_loginqq), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Not signed in: sign in first. A failed area request and a reply with ret != 0 each say so. */
	@Test
	public void needsSignInAndReportsBadReplies() {
		// No ACCOUNT is written, so setup alone toasts tip_loginqq and starts LoginActivity.
		mActivity = Robolectric.buildActivity(BindActivity.class).setup().get();
		assertEquals(mActivity.getString(R.string.tip_loginqq), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		// handleResult is called directly: a null body with 404 gives net_exception, and a JSON
		// reply with ret 1 gives data_exception.
		mActivity.handleResult(null, Constants.TASK_TYPE_FETCH_AREA_SERVER, 404);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mActivity.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
		mActivity.handleResult("{\"ret\":1}".getBytes(), Constants.TASK_TYPE_FETCH_AREA_SERVER, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mActivity.getString(R.string.data_exception), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A saved role place past the server's roles now falls back to its first role; with no area
	 * list (no network) bind asks for a choice.
	 */
	@Test
	public void savedBindingWithAStaleRoleAndNoAreas() throws Exception {
		Preference pref = signIn("10001");
		// ROLE_ID is left unset; the stored role name is kept only to check that it survives the
		// refused submit.
		String[] saved = { "AREA", "一区 晨曦", "AREA_POS", "0", "SERVER", "晨曦二服", "SERVER_ID", "102",
				"SERVER_POS", "1", "ROLE", "旧角色", "ROLE_POS", "3" };
		for (int i = 0; i < saved.length; i += 2) {
			pref.writeSharedPreferences(saved[i], saved[i + 1]);
		}
		// Every network is removed and the active one set to null before setup. The role text
		// still changes to the server's first role, as the await below checks.
		ShadowConnectivityManager net = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
		net.clearAllNetworks();
		net.setActiveNetworkInfo(null);
		mActivity = Robolectric.buildActivity(BindActivity.class).setup().get();
		TestServers.await(() -> "白羽".equals(text(R.id.select_role)));
		// Submit is refused with tip_norole, so the stored ROLE keeps its old value.
		click(R.id.btn_submit, R.string.tip_norole);
		assertEquals("旧角色", pref.readSharedPreferences("ROLE"));
	}
}
