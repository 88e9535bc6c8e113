/*
 * Schedules alarms through CalendarMgr for four actions, one with an unparsable date, and checks
 * that each valid one fires 30 minutes before its start. It then hands the first alarm's intent to
 * AlarmReceiver by hand and checks the vibration and the notification. Finally it opens
 * ActionsActivity from the notification's intent to see the one reminded action and the
 * notification cleared.
 */
package com.tencent.app.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.app.ActionsActivity;
import com.tencent.app.R;
import com.tencent.model.Action;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Alarms half an hour before each action, the reminder and the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void alarmsBeforeEachActionAndReminderOpensIt() throws Exception {
		// Dates follow the yyyy-MM-dd HH:mm:ss pattern parsed below, and "soon" does not parse.
		String[] dates = { "2030-01-01 10:00:00", "2030-01-02 12:30:00", "soon", "2030-01-03 08:00:00" };
		List<Action> actions = new ArrayList<Action>();
		for (String date : dates) {
			Action action = new Action();
			action.mName = "act " + date;
			action.mStartDate = date;
			actions.add(action);
		}
		CalendarMgr.getInstance().scheduleAlarm(mApp, actions);
		List<ScheduledAlarm> alarms = shadowOf(mApp.getSystemService(AlarmManager.class)).getScheduledAlarms();
		assertEquals(3, alarms.size()); // the bad date gets none, the rest do
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Set<String> alarmed = new HashSet<String>();
		for (ScheduledAlarm alarm : alarms) {
			String date = shadowOf(alarm.operation).getSavedIntent().getStringExtra(CalendarMgr.ACTION_DATE);
			// The trigger time is the start minus 30 * 60 * 1000 ms; for example, 2030-01-01
			// 10:00:00 fires at 09:30:00 in the same zone.
			assertEquals(fmt.parse(date).getTime() - 30 * 60 * 1000L, alarm.triggerAtTime);
			alarmed.add(date);
		}
		// Compared as a set so the order of the scheduled alarms is not relied on.
		assertEquals(new HashSet<String>(Arrays.asList(dates[0], dates[1], dates[3])), alarmed);

		// The first alarm's saved intent carries the action name and date extras and goes straight
		// through the receiver.
		Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
		new AlarmReceiver().onReceive(mApp, fired);
		assertEquals(1000, shadowOf(mApp.getSystemService(Vibrator.class)).getMilliseconds());
		NotificationManager nm = mApp.getSystemService(NotificationManager.class);
		Notification note = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(AlarmReceiver.ACTION_REMINDER, open.getAction());
		ActionsActivity a = Robolectric.buildActivity(ActionsActivity.class, open).setup().get();
		ListView list = a.findViewById(R.id.list_view);
		// The reminder intent lists only the one action whose name the fired alarm carried.
		assertEquals(1, list.getAdapter().getCount());
		TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.title);
		assertEquals(fired.getStringExtra(CalendarMgr.ACTION_NAME), title.getText().toString());
		// No notification remains once the activity has opened from it.
		assertEquals(0, shadowOf(nm).size());
	}
}
