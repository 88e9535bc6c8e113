/*
 * Builds the first-run guide by filling a ScrollPageLayout with three inflated pages. The enter
 * button then marks the guide as seen and opens AppActivity.
 */
package com.tencent.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.app.utils.Preference;
import com.tencent.app.views.ScrollPageLayout;

/**
 * 首次启动的引导页：三页滑动，最后一页的进入按钮进入主界面，以后不再显示。
 */
public class AbstructActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abstruct);
		ScrollPageLayout pager = (ScrollPageLayout) findViewById(R.id.vp_abstruct);
		pager.addView(View.inflate(this, R.layout.abstruct_item_first, null));
		pager.addView(View.inflate(this, R.layout.abstruct_item_second, null));
		pager.addView(View.inflate(this, R.layout.abstruct_item_thrid, null));
		findViewById(R.id.enter_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Storing false under "isFirst" records that the guide has been seen, and this happens
		// before leaving the screen.
		Preference.getInstance(this).writeSharedPreferences("isFirst", false);
		startActivity(new Intent(this, AppActivity.class));
		// Finishing takes the guide off the back stack, so pressing back in AppActivity does not
		// come back here.
		finish();
	}
}
