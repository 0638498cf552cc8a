/*
 * Runs when a scheduled reminder's broadcast arrives. It first removes the reminder's number from
 * the pending set. It then builds a notification from the title, text and ticker extras and posts
 * it under that same number, with a tap intent that opens GameActivity.
 */
package com.dalbelio.doodleeverything.alarms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.R;

/**
 * Shows a reminder scheduled by AlarmManager; tapping it opens the game with launchFromAlarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "reminders";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Falls back to 0 when the extra is missing. Numbers from scheduling start at 1, so fired
		// then finds nothing to remove.
		int id = intent.getIntExtra(AlarmManager.EXTRA_ID, 0);
		AlarmManager.fired(context, id);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8 and later need a channel. The fixed id puts every reminder in one channel
		// named after the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		// The tap intent carries LAUNCH_FROM_ALARM so the game can tell this launch apart from a
		// normal one.
		Intent launch = new Intent(context, GameActivity.class);
		launch.putExtra(GameService.LAUNCH_FROM_ALARM, true);
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the reminder's number as the request code keeps each notification's tap intent
		// separate.
		PendingIntent content = PendingIntent.getActivity(context, id, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		builder.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(intent.getStringExtra(AlarmManager.EXTRA_TITLE))
				.setContentText(intent.getStringExtra(AlarmManager.EXTRA_TEXT))
				.setTicker(intent.getStringExtra(AlarmManager.EXTRA_TICKER))
				.setContentIntent(content)
				.setAutoCancel(true);
		// Posting under the reminder's number means a second post with the same number replaces
		// the first. setAutoCancel removes the notification once it is tapped.
		manager.notify(id, builder.build());
	}
}
