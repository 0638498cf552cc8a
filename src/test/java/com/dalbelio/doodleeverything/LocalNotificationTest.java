/*
 * Schedules reminders through GameService, fires them with Robolectric's alarm shadow, reads the
 * notifications they post, opens one and clears the rest. Opening the notification stores the
 * LAUNCH_FROM_ALARM setting, which a second GameRunner start then expects to show up as
 * resume(true) in the engine log.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 15: the engine's reminders are scheduled, shown, opened and cleared. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    @Test
    public void remindersAreScheduledShownOpenedAndCleared() {
        GameRunner game = new GameRunner().start();
        GameService service = GameService.getInstance();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.activity.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE);

        service.setupLocalNotification("Come back", 60);
        service.setupLocalNotification("Daily bonus", 120);
        // Each call schedules one alarm, so two reminders give two scheduled alarms.
        assertEquals(2, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the main looper lets the fired broadcasts run and post their notifications.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = new ArrayList<String>();
        Notification shown = null;
        for (android.service.notification.StatusBarNotification n : notifications.getActiveNotifications()) {
            shown = n.getNotification();
            // Each text is built as title, colon and text; both titles are expected to be the
            // game's name.
            texts.add(shown.extras.getString(Notification.EXTRA_TITLE) + ": " + shown.extras.getString(Notification.EXTRA_TEXT));
        }
        assertEquals(2, texts.size());
        assertTrue(texts.contains("Doodle Everything: Come back"));
        assertTrue(texts.contains("Doodle Everything: Daily bonus"));

        // shown is the last notification of the loop; its content intent must open GameActivity,
        // and delivering it as a new intent sets the stored flag.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), opened.getComponent().getClassName());
        game.controller.newIntent(opened);
        assertTrue(Game.getGameResource().getSetting(GameService.LAUNCH_FROM_ALARM, false));

        service.setupLocalNotification("Later", 300);
        // Clearing must cancel the pending alarm for Later and remove every shown notification.
        service.clearLocalNotifications();
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(0, notifications.getActiveNotifications().length);

        // The stored flag reaches the engine when the game next starts.
        GameRunner next = new GameRunner().start();
        // A new runner counts only log lines written after its own construction, so the resume
        // line checked here belongs to this second start.
        assertTrue(next.engineHeard("OFAndroidApp.resume(true)"));
    }
}
