/*
 * Schedules local notifications as wake-up alarms aimed at AlarmReceiver, and cancels them all at
 * once. A counter in shared preferences gives each alarm its own PendingIntent request code,
 * numbered from 0. delNotification uses that counter to rebuild and cancel every alarm, then
 * resets it. Both paths build the PendingIntent through pendingIntent, because cancellation
 * matches on request code and intent.
 */
package com.obdero.util.schedulednotification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Local notifications: each one is an alarm that AlarmReceiver turns into a notification.
 */
public class AlarmMgr {
	static final String EXTRA_MSG = "msg";
	private static final String PREFS = "AlarmMgr";
	private static final String KEY_COUNT = "count";

	public static void addNotification(int secondsFromNow, String msg, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// After three adds the stored count is 3, so the next alarm gets request code 3. commit
		// writes synchronously, so the next call reads the new count.
		int requestCode = prefs.getInt(KEY_COUNT, 0);
		prefs.edit().putInt(KEY_COUNT, requestCode + 1).commit();

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(EXTRA_MSG, msg);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The 1000L makes the product long, so a large delay cannot overflow int; 60 seconds
		// schedules the alarm 60000 ms after the current wall-clock time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secondsFromNow * 1000L,
				pendingIntent(context, requestCode, intent));
	}

	public static void delNotification(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Walks the request codes from count-1 down to 0. The fresh intent has no msg extra, which
		// does not matter because PendingIntent matching ignores extras.
		for (int requestCode = prefs.getInt(KEY_COUNT, 0) - 1; requestCode >= 0; requestCode--) {
			alarmManager.cancel(pendingIntent(context, requestCode, new Intent(context, AlarmReceiver.class)));
		}
		prefs.edit().putInt(KEY_COUNT, 0).commit();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static PendingIntent pendingIntent(Context context, int requestCode, Intent intent) {
		// FLAG_UPDATE_CURRENT swaps in the new extras when a live PendingIntent with the same code
		// exists; newer Android versions require apps to state mutability, and FLAG_IMMUTABLE does
		// that.
		return PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
