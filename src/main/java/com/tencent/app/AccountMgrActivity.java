/*
 * Shows the saved account name and sends the user either to LoginActivity or to a logout. Whatever
 * happens there reaches this screen's caller as a result code.
 */
package com.tencent.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.app.utils.Preference;
import com.tencent.constant.Constants;
import com.tencent.login.LoginActivity;

/**
 * Shows the signed-in QQ account; logs out (result Constants.RESULT_CODE_HOME) or signs in again
 * (passing the sign-in result on).
 */
public class AccountMgrActivity extends BaseActivity implements View.OnClickListener {
	private TextView mAccountV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_mgr);
		mAccountV = (TextView) findViewById(R.id.logined);
		findViewById(R.id.account_back).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.logout_icon).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is read on every resume, not only in onCreate, so the name is current after coming
		// back from LoginActivity.
		String account = Preference.getInstance(this).readSharedPreferences("ACCOUNT");
		// With no saved "ACCOUNT" the screen shows the unlogin text in place of a name.
		if (account == null) {
			mAccountV.setText(R.string.unlogin);
		} else {
			mAccountV.setText(account);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_back:
			finish();
			break;
		case R.id.login:
			startActivityForResult(new Intent(this, LoginActivity.class), Constants.REQUEST_CODE_LOGIN);
			break;
		case R.id.logout_icon:
			// The result is set after AppActivity.logout, so the caller hears RESULT_CODE_HOME
			// once the logout has run.
			AppActivity.logout(this);
			setResult(Constants.RESULT_CODE_HOME);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful sign-in is passed back and closes this screen; RESULT_CODE_HOME, which
		// LoginActivity returns when left, keeps it open. The request code is not checked.
		if (resultCode == Constants.FLAG_RESULT_LOGIN_SUCCESS) {
			setResult(resultCode);
			finish();
		}
	}
}
