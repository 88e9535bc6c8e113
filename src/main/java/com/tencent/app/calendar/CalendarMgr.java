package com.tencent.app.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.model.Action;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * used to alarm user for an action some time before it starts.
 */
public class CalendarMgr {
	/**
	 * Eagerly created singleton. It keeps the last context passed to scheduleAlarm.
	 */
	private static CalendarMgr mInstance = new CalendarMgr();

	public static final String ACTION_NAME = "name";
	public static final String ACTION_DATE = "date";

	private Context mContext;
	private List<Action> mActionList;

	// 30 mins
	private long ALARM_BEFORE_TIME = 60 * 30 * 1000L;

	private SimpleDateFormat mSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private CalendarMgr() {
	}

	public static CalendarMgr getInstance() {
		return mInstance;
	}

	/**
	 * A null list is ignored. The list is copied into mActionList before alarms are set.
	 */
	public void scheduleAlarm(Context aContext, List<Action> actionList) {
		if (actionList != null) {
			mContext = aContext;
			if(mActionList == null){
				mActionList = new ArrayList<Action>();
			}else{
				mActionList.clear();
			}
			
			mActionList.addAll(actionList);
			
			// An action whose start date fails to parse gets no alarm; later actions still do.
			for (Action action : mActionList) {
				try {
					setAlarm(action);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setAlarm(Action aAction) throws Exception {
		if (aAction != null) {
			Intent pIntent = new Intent(mContext,
					AlarmReceiver.class);

			// copy info.
			Bundle aBundle = new Bundle();
			aBundle.putString(ACTION_NAME, aAction.mName);
			aBundle.putString(ACTION_DATE, aAction.mStartDate);
			pIntent.putExtras(aBundle);

			// Each action's place in the list is its request code, so one alarm does not replace
			// another; the extras are updated when that place is scheduled again.
			PendingIntent sender = PendingIntent.getBroadcast(mContext, mActionList.indexOf(aAction),
					pIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Calendar calendar = Calendar.getInstance();

			// mStartDate must match "yyyy-MM-dd HH:mm:ss", or parse throws.
			Date aDate = mSdf.parse(aAction.mStartDate);
			long milliseconds = aDate.getTime();

			// For example, a start at 10:00:00 gives an alarm at 09:30:00, because 1,800,000 ms
			// are taken off.
			long alarmTime = milliseconds - ALARM_BEFORE_TIME;

			calendar.setTimeInMillis(alarmTime);
			AlarmManager am = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		}
	}
}
