/*
 * Turns a fired AlarmMgr alarm into a notification whose title is the app name and whose text is
 * the alarm's msg extra.
 */
package com.obdero.util.schedulednotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obdero.platform.platformmgr.R;

/**
 * Shows the message of a due AlarmMgr alarm as a notification titled with the app's name.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "local_notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);
		Notification.Builder builder;
		// Android 8 and later do not show a notification without a channel, so the channel is
		// created on every delivery; creating it again with the same id is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Auto-cancel removes the notification once the user taps it.
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(intent.getStringExtra(AlarmMgr.EXTRA_MSG))
				.setAutoCancel(true);
		// The id is the current time truncated to int, so notifications posted at different
		// moments get different ids and stack instead of replacing one another.
		manager.notify((int) System.currentTimeMillis(), builder.build());
	}
}
