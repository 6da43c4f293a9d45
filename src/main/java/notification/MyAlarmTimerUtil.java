/*
 * Schedules and cancels one broadcast alarm per notification id, each delivering to MyPushReceiver
 * with the id in the "noticeId" extra. setTimer and cancelTimer must build matching intents, with
 * the same receiver, action and request code, or cancel finds nothing to remove.
 */
package notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class MyAlarmTimerUtil
{
    public static void setTimer(Context context, int noticeId, long targetTime)
    {
        Intent intent = new Intent(context, MyPushReceiver.class);
        intent.putExtra("noticeId", noticeId);
        intent.setAction("com.momoca.notification");
        // The id is also the request code, so each id owns a separate PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras, and calling again with the same id replaces
        // that id's earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, noticeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // targetTime is wall-clock milliseconds, because callers multiply the stored seconds by
        // 1000. Each API level gets the most exact call it offers, including while the device
        // idles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent);     //Android 6.0
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(targetTime, pendingIntent), pendingIntent);  //Android 5.0
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            am.setExact(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent);                //Android 4.4
        }
        else
        {
            am.set(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent);
        }
    }

    public static void cancelTimer(Context context, int noticeId)
    {
        Intent intent = new Intent(context, MyPushReceiver.class);
        // the action must match the one used in setTimer for the PendingIntent to be found
        intent.setAction("com.momoca.notification");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, noticeId, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }
}
