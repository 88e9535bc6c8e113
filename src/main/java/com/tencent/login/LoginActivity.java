package com.tencent.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.app.BaseActivity;
import com.tencent.app.R;
import com.tencent.constant.Constants;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.tools.ErrMsg;

/**
 * QQ sign-in with account and password. On success the tickets are saved through
 * ReloginWatcher's listener and the result is Constants.FLAG_RESULT_LOGIN_SUCCESS; left without
 * signing in, the result is Constants.RESULT_CODE_HOME.
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Static, so one helper serves every instance and outlives this screen.
	 */
	public static LoginHelper mLoginHelper;
	/** The tickets of the last sign-in, set by ReloginWatcher. */
	public static WUserSigInfo mUserSigInfo;

	private EditText mNameV;
	private EditText mPswdV;

	private final WtloginListener mListener = new WtloginListener() {
		@Override
		public void OnGetStWithPasswd(String account, long dwSrcAppid, int dwMainSigMap, long dwSubDstAppid,
				String password, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
			// Closed on success and failure alike.
			closeLoadingLayer(false);
			if (ret == 0) {
				// Success goes through ReloginWatcher's listener, which keeps the tickets.
				ReloginWatcher.getInstance(getApplicationContext()).getWtloginListener().OnGetStWithPasswd(account,
						dwSrcAppid, dwMainSigMap, dwSubDstAppid, password, userSigInfo, ret, errMsg);
				setResult(Constants.FLAG_RESULT_LOGIN_SUCCESS);
				finish();
			} else {
				// On failure the screen stays open so the user can try again.
				ReloginWatcher.showDialog(LoginActivity.this, errMsg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Set first so leaving before a success reports RESULT_CODE_HOME.
		setResult(Constants.RESULT_CODE_HOME);
		mNameV = (EditText) findViewById(R.id.name);
		mPswdV = (EditText) findViewById(R.id.pswd);
		if (mLoginHelper == null) {
			mLoginHelper = new LoginHelper(getApplicationContext());
		}
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// Only the account is trimmed; spaces in the password count.
		String account = mNameV.getText().toString().trim();
		String password = mPswdV.getText().toString();
		if (account.length() == 0 || password.length() == 0) {
			Toast.makeText(this, R.string.empty_user, Toast.LENGTH_SHORT).show();
			return;
		}
		// Tickets are asked for these three domains.
		WUserSigInfo userSigInfo = new WUserSigInfo();
		userSigInfo._domains.add(ReloginWatcher.mDomain);
		userSigInfo._domains.add(ReloginWatcher.mBBSDomain);
		userSigInfo._domains.add(ReloginWatcher.mDiscuzDomain);
		// Set before every request, since an earlier screen's onDestroy clears it.
		mLoginHelper.SetListener(mListener);
		// Not cancelable: the wait ends only with the callback.
		showLoadingLayer(false);
		mLoginHelper.GetStWithPasswd(account, ReloginWatcher.mAppid, ReloginWatcher.mMainSigMap, password, userSigInfo);
	}

	@Override
	protected void onDestroy() {
		// A result that comes after this screen is gone has no one to show it to.
		mLoginHelper.SetListener(null);
		super.onDestroy();
	}
}
