/*
 * Shows a list of game actions. When the screen is opened by the reminder action, it builds one
 * Action from the intent extras, hands it to an ActionAdapter and dismisses the reminder through
 * AlarmReceiver.
 */
package com.tencent.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tencent.app.calendar.AlarmReceiver;
import com.tencent.app.calendar.CalendarMgr;
import com.tencent.hero.views.adapter.ActionAdapter;
import com.tencent.model.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表：由活动提醒通知打开（action "reminder"），列出被提醒的活动并收起该通知。
 */
public class ActionsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_list);
		List<Action> actions = new ArrayList<Action>();
		Intent it = getIntent();
		// Any other launch leaves the list empty; only the reminder intent carries a name and a
		// date.
		if (AlarmReceiver.ACTION_REMINDER.equals(it.getAction())) {
			Action action = new Action();
			action.mName = it.getStringExtra(CalendarMgr.ACTION_NAME);
			action.mStartDate = it.getStringExtra(CalendarMgr.ACTION_DATE);
			actions.add(action);
			// The 0 passed to AlarmReceiver.dismiss is the value this screen uses for the reminder
			// it was opened from.
			AlarmReceiver.dismiss(this, 0);
		}
		ActionAdapter adapter = new ActionAdapter(this);
		adapter.setList(actions);
		ListView list = (ListView) findViewById(R.id.list_view);
		list.setAdapter(adapter);
		// The same adapter supplies the rows and handles their clicks.
		list.setOnItemClickListener(adapter);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
