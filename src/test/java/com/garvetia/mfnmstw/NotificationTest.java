/*
 * Checks local notifications: the addNotification, getAllNotification and removeNotification
 * interfaces, the rows kept in MyNotificationDb, and the alarms set in AlarmManager. A fired alarm
 * posts a notification unless the app is in the foreground. It then deletes a one-shot row, or
 * moves a repeating row on by its interval and arms it again. MyNotificationService re-arms stored
 * rows that are still ahead and deletes past ones. Row times are epoch seconds, while alarm
 * triggers are milliseconds.
 */
package com.garvetia.mfnmstw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import notification.MyNotificationService;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import sqliteDb.MyGGNotification;
import sqliteDb.MyNotificationDb;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private MainActivity activity;
    private EgretNativeAndroid engine;
    private AlarmManager alarms;
    private NotificationManager notifications;
    private MyNotificationDb db;

    @Before
    public void start() throws Exception {
        // The database instance outlives a test's app: open this test's own.
        Field instance = MyNotificationDb.class.getDeclaredField("s_Instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = EgretNativeAndroid.current;
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The database is opened after the activity, so it is the same fresh instance the activity
        // uses.
        db = MyNotificationDb.Instance(activity);
    }

    private long nowSeconds() {
        // Gives epoch seconds, the unit of row times. Assertions against it allow a few seconds of
        // slack because time passes during a test.
        return System.currentTimeMillis() / 1000;
    }

    private void add(String json) {
        // Calls the interface directly and reads no answer. The results are checked afterwards
        // through the database and the shadow AlarmManager.
        engine.callNativeInterface("addNotification", json);
    }

    private void runningAs(int importance) {
        // Reports this package as the only running process, with the given importance, which
        // decides whether a fired alarm posts.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        app.importance = importance;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(app));
    }

    /** Fires the alarm set last, as the system does when its time comes. */
    private void fire() throws Exception {
        // getNextScheduledAlarm takes the alarm off the shadow's list. Its PendingIntent is then
        // sent and the main looper idled so the receiver runs.
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addListAndRemoveNotifications() throws Exception {
        // The second add with id 7 replaces the first in both row and alarm. Id 8, with a negative
        // timeSinceNow, is neither stored nor armed, so one alarm and one row remain.
        add("{id:7, title:Stamina, content:Full, type:immediately, timeSinceNow:60, repeats:0}");
        add("{id:7, title:Stamina, content:'Full again', type:immediately, timeSinceNow:120, repeats:1}");
        add("{id:8, title:Past, type:immediately, timeSinceNow:-5}");
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(7, shadowOf(alarm.operation).getSavedIntent().getIntExtra("noticeId", 0));
        // The trigger is now plus 120 seconds, in milliseconds, with 2 seconds of slack.
        assertEquals((nowSeconds() + 120) * 1000, alarm.getTriggerAtMs(), 2000);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        engine.callNativeInterface("getAllNotification", "");
        String answer = engine.answers.get(engine.answers.size() - 1);
        JSONArray rows = new JSONArray(answer.substring("getAllNotificationCallback ".length()));
        assertEquals(1, rows.length());
        JSONObject row = rows.getJSONObject(0);
        assertEquals("Full again", row.getString("content"));
        // With repeats:1 and type immediately, timeSinceNow becomes the repeat interval, here 120.
        assertEquals(120, row.getLong("repeateTime"));
        assertEquals(nowSeconds() + 120, row.getLong("time"), 2);

        // Removal deletes the row and cancels its alarm, so no alarm is left.
        engine.callNativeInterface("removeNotification", "7");
        assertNull(db.FindNotification(7));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void dailyAndWeeklyTimesAreInTheFutureAndRepeat() {
        // Two hours ahead, so the daily time falls later today or tomorrow. The weekday uses
        // Calendar's DAY_OF_WEEK numbering.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 2);
        String time = "hour:" + soon.get(Calendar.HOUR_OF_DAY) + ", minute:" + soon.get(Calendar.MINUTE)
                + ", timeZone:'" + TimeZone.getDefault().getID() + "', repeats:1";
        add("{id:1, title:Daily, " + time + "}");
        add("{id:2, title:Weekly, weekday:" + soon.get(Calendar.DAY_OF_WEEK) + ", " + time + "}");
        MyGGNotification daily = db.FindNotification(1);
        MyGGNotification weekly = db.FindNotification(2);
        // Repeats become one day, 86400 s, and one week, 604800 s. The first time falls within one
        // period from now.
        assertEquals(86400, daily.mRepeateTime);
        assertEquals(604800, weekly.mRepeateTime);
        assertTrue(daily.mTime > nowSeconds() && daily.mTime <= nowSeconds() + 86400);
        assertTrue(weekly.mTime > nowSeconds() && weekly.mTime <= nowSeconds() + 604800);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void firedAlarmPostsInBackgroundThenDeletesOneShot() throws Exception {
        // A cached background process gets a posted notification.
        runningAs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        add("{id:3, title:Raid, content:'Boss is up', type:immediately, timeSinceNow:60}");
        fire();
        // The notification is posted under the row's id, 3, with its title and content.
        Notification posted = shadowOf(notifications).getNotification(3);
        assertEquals("Raid", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Boss is up", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // A one-shot row is deleted once it has fired.
        assertNull(db.FindNotification(3));
    }

    @Test
    public void firedRepeatingAlarmMovesOnAndIsReArmedWithoutPostingInForeground() throws Exception {
        // In the foreground a fired alarm posts nothing.
        runningAs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        add("{id:4, title:Daily, type:immediately, timeSinceNow:30, repeats:1}");
        long first = db.FindNotification(4).mTime;
        fire();
        assertEquals(0, shadowOf(notifications).size());
        // The row time moves on by its 30-second interval and the new alarm fires then: a first
        // time of 1000 s becomes 1030 s, with a trigger of 1030000 ms.
        assertEquals(first + 30, db.FindNotification(4).mTime);
        assertEquals((first + 30) * 1000, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void serviceReArmsFutureRowsAndDropsPastOnes() {
        // Rows are written straight to the database, one ten minutes ahead and one ten minutes
        // past.
        db.AddNotification(new MyGGNotification(5, "Future", "", nowSeconds() + 600, -1));
        db.AddNotification(new MyGGNotification(6, "Past", "", nowSeconds() - 600, -1));
        // Starting the service deletes the past row and arms exactly one alarm, for the future
        // row.
        Robolectric.buildService(MyNotificationService.class).create().startCommand(0, 1);
        assertNull(db.FindNotification(6));
        assertEquals(1, db.GetAllNotification().size());
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(5, shadowOf(alarm.operation).getSavedIntent().getIntExtra("noticeId", 0));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
