/*
 * Turns an alarm broadcast into a reminder. onReceive vibrates the device for one second, then
 * notify posts a notification titled with the bundle's "name" and showing its "date". Tapping the
 * notification opens ActionsActivity with the same extras and the "reminder" action. These are the
 * keys CalendarMgr puts on the alarm intent.
 */
package com.tencent.app.calendar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

import com.tencent.app.ActionsActivity;
import com.tencent.app.R;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Action of reminder, value "reminder"
	 */
	public static final String ACTION_REMINDER = "reminder";
	/**
	 * Every reminder PendingIntent uses this one request code, so with FLAG_UPDATE_CURRENT the
	 * extras of the latest reminder replace those of earlier ones.
	 */
	public static final int REQUESTCODE_BASE = 0x100;

	/**
	 * Each reminder is posted under this fixed id, so a new one replaces the notification still
	 * showing instead of adding a second.
	 */
	private static final int NOTIFICATION_ID = 0x200;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle aBundle = intent.getExtras();
		vibrate(context, 1000);
		notify(context, aBundle);
	}

	public void notify(Context context, Bundle aBundle) {
		NotificationManager pManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String strTricker = context.getString(R.string.app_name);
		long nWhen = System.currentTimeMillis();
		Notification pNotification = new Notification(R.drawable.icon,
				strTricker, nWhen);

		String strName = aBundle.getString("name");

		String strMessage = aBundle.getString("date");

		Intent pIntent = new Intent(context, ActionsActivity.class);
		pIntent.setAction(AlarmReceiver.ACTION_REMINDER);
		pIntent.putExtras(aBundle);

		PendingIntent pPending = PendingIntent.getActivity(context,
				REQUESTCODE_BASE, pIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		pNotification.setLatestEventInfo(context, strName, strMessage, pPending);
		// set default
		pNotification.defaults = Notification.DEFAULT_ALL;

		pManager.notify(NOTIFICATION_ID, pNotification);
	}

	public static void dismiss(Context aContext, int nID) {
		if (aContext != null) {
			NotificationManager pManager = (NotificationManager) aContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the id NOTIFICATION_ID plus nID; with nID 0 that is 0x200, the id notify
			// posts under.
			pManager.cancel(NOTIFICATION_ID + nID);
		}
	}

	public void vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
