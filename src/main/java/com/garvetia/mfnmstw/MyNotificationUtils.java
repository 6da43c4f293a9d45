/*
 * Schedules local game notifications by storing each one in a database, setting an alarm under its
 * id and starting the notification service. beginNotification, called from MainActivity at
 * startup, may ask for the notification-policy permission and then starts the service.
 * pushNotification parses a notification string, then stores and schedules it. deleteNotification
 * undoes both by id, and listAllNotifications returns the stored entries as a JSON array string.
 */
package com.garvetia.mfnmstw;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.games.sdk.SdkPlatform;
import com.games.sdk.SdkPlatformConstant;

import java.util.Iterator;
import java.util.List;

import notification.MyAlarmTimerUtil;
import notification.MyNotificationService;

import org.json.JSONArray;
import org.json.JSONObject;

import sqliteDb.MyGGNotification;
import sqliteDb.MyNotificationDb;

public class MyNotificationUtils {

    private static String[] mPermissions = {
            Manifest.permission.ACCESS_NOTIFICATION_POLICY,
    };

    /**
     * Matched by index with mPermissions: each notice is the reason shown for the permission at
     * the same position.
     */
    private static String[] mPermissionsNotices = {
            "通知權限用於每日遊戲活動的提醒"
    };

    /**
     * On API 23 and up, a missing permission goes to the SDK's request flow with request code
     * 1103. The service is started either way, without waiting for the answer.
     */
    static void beginNotification(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = activity.checkSelfPermission(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
            if (result != PackageManager.PERMISSION_GRANTED) {
                SdkPlatform.checkPermissions(activity, 1103, mPermissions, mPermissionsNotices, SdkPlatformConstant.Language.ZH_TW);
            }
        }
        beginNotificationService(activity);
    }

    public static void beginNotificationService(Context activity) {
        Intent intent = new Intent(activity, MyNotificationService.class);
        activity.startService(intent);
    }

    static void pushNotification(Activity activity, String obj) {
        MyGGNotification notification = MyGGNotification.FromString(obj);
        if (notification == null) return;
        long now = System.currentTimeMillis();
        // mTime is in seconds, so 90 becomes 90000 ms. A time at or before now is dropped without
        // storing; otherwise the row is saved before the alarm for the same id is set, and the
        // service is started last.
        long realTime = notification.mTime * 1000L;
        if (realTime <= now) return;
        // save to db
        MyNotificationDb.Instance(activity).AddNotification(notification);
        // set task
        MyAlarmTimerUtil.setTimer(activity, notification.mId, realTime);
        // start service
        beginNotificationService(activity);
    }

    /**
     * Builds a sample notification JSON and sends it through pushNotification; any exception,
     * including one from building the JSON, is swallowed.
     */
    static void doNotificationTest(Activity activity) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", 1);
            json.put("title", "title");
            json.put("content", "contentcontent");
            json.put("repeats", 1);
            json.put("hour", 21);
            json.put("minute", 21);
            json.put("timeZone", "GMT+9");
            pushNotification(activity, json.toString());
        }
        catch (Exception e) {
        }
    }

    /**
     * Cancels the alarm and deletes the row under the same id that pushNotification used for both.
     */
    static void deleteNotification(Activity activity, int id) {
        MyAlarmTimerUtil.cancelTimer(activity, id);
        MyNotificationDb.Instance(activity).DeleteNotification(id);
    }

    /**
     * A null or empty list yields "[]".
     */
    static String listAllNotifications(Activity activity) {
        List<MyGGNotification> list = MyNotificationDb.Instance(activity).GetAllNotification();
        JSONArray result = new JSONArray();
        if (list != null && list.size() > 0) {
            Iterator<MyGGNotification> iterator = list.iterator();
            while (iterator.hasNext()){
                MyGGNotification data = iterator.next();
                result.put(MyGGNotification.ToJson(data));
            }
        }

        return result.toString();
    }
}
