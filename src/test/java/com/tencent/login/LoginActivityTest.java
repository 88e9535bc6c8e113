/*
 * Runs LoginActivity against the sign-in helper, which checks passwords from an accounts file and
 * keeps issued tickets. It checks what an empty field, a wrong password and a right password lead
 * to, including the tickets saved to preferences and read back through ReloginWatcher. A second
 * test feeds hand-built byte records to ReloginWatcher.getImagePrompt.
 */
package com.tencent.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.tencent.app.R;
import com.tencent.app.utils.Preference;
import com.tencent.constant.Constants;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Static state is reset so each test starts signed out and builds its own login helper.
	 */
	@Before
	public void setUp() {
		ReloginWatcher.clear();
		LoginActivity.mLoginHelper = null;
		// The file holds account=password lines; these tests need account 10001 with the password
		// secret.
		System.setProperty("wlogin.accounts", "src/test/resources/accounts.properties");
	}

	private static void login(LoginActivity a, String name, String pswd) {
		((EditText) a.findViewById(R.id.name)).setText(name);
		((EditText) a.findViewById(R.id.pswd)).setText(pswd);
		a.findViewById(R.id.login).performClick();
		// The helper posts its result to the main looper, so the activity only gets it once the
		// looper is idled.
		ShadowLooper.idleMainLooper();
	}

	/** Sign-in and the ticket readers: empty field refused, wrong password dialog, tickets saved. */
	@Test
	public void signInRefusesEmptyShowsErrorOrSavesTickets() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Preference pref = Preference.getInstance(a);
		// An empty password is refused with a toast before any request is made, so no dialog
		// appears.
		login(a, "10001", "");
		assertEquals(a.getString(R.string.empty_user), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The helper answers with an error message, which the activity shows as a dialog; nothing
		// is stored and the activity stays open.
		login(a, "10001", "wrong");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(pref.readSharedPreferences("ACCOUNT"));
		assertFalse(a.isFinishing());

		login(a, "10001", "secret");
		assertEquals(Constants.FLAG_RESULT_LOGIN_SUCCESS, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		assertEquals("10001", pref.readSharedPreferences("ACCOUNT"));
		assertEquals(ReloginWatcher.getSkeyByLocalSig("10001"), pref.readSharedPreferences("SKEY"));
		assertEquals(ReloginWatcher.getPskeyByLocalSig("10001"), pref.readSharedPreferences("PSKEY"));
		assertEquals(ReloginWatcher.getSIDByLocalSig("10001"), pref.readSharedPreferences("SID"));
		assertNotNull(pref.readSharedPreferences("BBSPSKEY"));
		assertNotNull(pref.readSharedPreferences("DISCUZ_PSKEY"));
		// An account without tickets gives an empty string, not null, and so does 10001 after
		// clear.
		assertEquals("", ReloginWatcher.getSIDByLocalSig("10002"));
		ReloginWatcher.clear();
		assertEquals("", ReloginWatcher.getSkeyByLocalSig("10001"));
	}

	/** pic_reason is found after another entry; missing or cut data gives null. */
	@Test
	public void imagePromptFindsPicReason() {
		// A count of 2, then entries of a one-byte key length, the key, a four-byte value length
		// and the value: a to x, then pic_reason to ok, 28 bytes in all.
		byte[] data = { 0, 0, 0, 2, 1, 'a', 0, 0, 0, 1, 'x', 10, 'p', 'i', 'c', '_', 'r', 'e', 'a', 's', 'o', 'n', 0, 0,
				0, 2, 'o', 'k' };
		assertEquals("ok", ReloginWatcher.getImagePrompt("10001", data));
		// Three bytes cannot hold the four-byte count.
		assertNull(ReloginWatcher.getImagePrompt("10001", new byte[3]));
		// value_len cut to two bytes (was read past the end)
		assertNull(ReloginWatcher.getImagePrompt("10001", Arrays.copyOf(data, 24)));
		// 27 bytes leave only one of the two value bytes.
		assertNull(ReloginWatcher.getImagePrompt("10001", Arrays.copyOf(data, 27)));
	}
}
