/*
 * Schedules one-shot reminders through the system alarm service. Each reminder gets a fresh number
 * from a counter in preferences, and that number serves as the PendingIntent request code and, in
 * AlarmReceiver, as the notification id. createAndScheduleAlarm adds the number to the pending
 * set, fired removes it, and clearAllAlarms cancels whatever the set still lists. Each method that
 * reads and rewrites the set is synchronized on the class, so concurrent updates cannot overwrite
 * each other's changes.
 */
package com.dalbelio.doodleeverything.alarms;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications: reminders scheduled through the platform's AlarmManager and shown by
 * AlarmReceiver when they fire. The request codes of reminders not yet shown are kept in
 * SharedPreferences, so they can be cancelled later.
 */
public class AlarmManager {
	/**
	 * Extra keys that AlarmReceiver reads back under the same names.
	 */
	static final String EXTRA_ID = "alarmId";
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_TEXT = "text";
	static final String EXTRA_TICKER = "ticker";

	private static final String PREFS = "LocalNotifications";
	private static final String PENDING = "pending";
	private static final String NEXT_ID = "nextId";

	public static synchronized void createAndScheduleAlarm(Context context, String title, String text, String ticker, long secondsFromNow) {
		SharedPreferences prefs = prefs(context);
		// Numbers start at 1 and go up by one per reminder. For example, the third reminder gets 3
		// and stores 4 as the next number.
		int id = prefs.getInt(NEXT_ID, 1);
		// The set from getStringSet must not be changed in place, so the code edits a copy and
		// writes that back.
		Set<String> pending = new HashSet<String>(prefs.getStringSet(PENDING, new HashSet<String>()));
		pending.add(String.valueOf(id));
		prefs.edit().putInt(NEXT_ID, id + 1).putStringSet(PENDING, pending).commit();

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_TEXT, text);
		intent.putExtra(EXTRA_TICKER, ticker);
		// Extras play no part in PendingIntent matching, so only the distinct request code keeps
		// each reminder separate. Without it, FLAG_UPDATE_CURRENT would overwrite the previous
		// reminder's title and text.
		PendingIntent operation = PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// RTC_WAKEUP uses wall-clock time and wakes the device. The seconds become milliseconds as
		// a long, so 90 gives now + 90000.
		platform(context).set(android.app.AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + secondsFromNow * 1000L, operation);
	}

	public static synchronized void clearAllAlarms(Context context) {
		SharedPreferences prefs = prefs(context);
		for (String id : prefs.getStringSet(PENDING, new HashSet<String>())) {
			// Rebuilds a matching intent from only the component and request code, since extras do
			// not affect matching. FLAG_NO_CREATE returns null instead of creating a new one.
			PendingIntent operation = PendingIntent.getBroadcast(context, Integer.parseInt(id),
					new Intent(context, AlarmReceiver.class),
					PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
			// The result is null when no matching PendingIntent exists for that number. Otherwise
			// the code cancels both the scheduled alarm and the PendingIntent itself.
			if (operation != null) {
				platform(context).cancel(operation);
				operation.cancel();
			}
		}
		// Drops the whole set, including numbers that had no live PendingIntent.
		prefs.edit().remove(PENDING).commit();
	}

	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	/**
	 * A reminder that fired is no longer pending.
	 */
	static synchronized void fired(Context context, int id) {
		SharedPreferences prefs = prefs(context);
		// Uses the same copy-then-write pattern as scheduling. Removing a number that is not in
		// the set writes the set back unchanged.
		Set<String> pending = new HashSet<String>(prefs.getStringSet(PENDING, new HashSet<String>()));
		pending.remove(String.valueOf(id));
		prefs.edit().putStringSet(PENDING, pending).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static android.app.AlarmManager platform(Context context) {
		return (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
}
