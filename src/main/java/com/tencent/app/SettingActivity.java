/*
 * Binds one checkbox to the saved push setting, reading it when the screen opens and writing it on
 * each toggle.
 */
package com.tencent.app;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tencent.app.utils.Preference;
import com.tencent.constant.Constants;

/**
 * 设置：是否接收推送，保存在 Constants.ISALLOWPUSH（默认接收）。
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		final Preference pref = Preference.getInstance(this);
		CheckBox pushCb = (CheckBox) findViewById(R.id.push_cb);
		// The box is checked before the listener is attached, so loading the saved value does not
		// write it back.
		pushCb.setChecked(pref.readSharedPreferences(Constants.ISALLOWPUSH, true));
		pushCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is committed at once; nothing waits for the screen to close.
				pref.writeSharedPreferences(Constants.ISALLOWPUSH, isChecked);
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
