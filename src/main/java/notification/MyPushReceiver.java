/*
 * Handles a fired alarm for one notification id. When the app is in the foreground nothing is
 * shown; otherwise the stored title and content are posted as a system notification that opens
 * MainActivity. In both cases the stored record is then deleted or moved forward by its repeat
 * interval, and its alarm is set again, which keeps the database and the alarms in step.
 */
package notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.garvetia.mfnmstw.MainActivity;
import com.garvetia.mfnmstw.MyNotificationUtils;
import com.garvetia.mfnmstw.R;

import java.util.List;

import sqliteDb.MyGGNotification;
import sqliteDb.MyNotificationDb;

public class MyPushReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent data)
    {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the extra set by MyAlarmTimerUtil.setTimer; if the extra is missing,
        // the id is 0.
        int nid = data.getIntExtra("noticeId", 0);
        if(isApplicationOnForeground(context))
        {
            // In the foreground case no notification is shown, but the record is still rescheduled
            // or removed.
            afterFirstNotification(context, nid);
        }
        else
        {
            Intent intent = new Intent(context, MainActivity.class);
            // Every notification uses request code 0, so all of them share one PendingIntent that
            // only opens MainActivity.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = null;

            MyGGNotification notificationData = MyNotificationDb.Instance(context).FindNotification(nid);
            // If the row was deleted after the alarm was set, the broadcast is dropped and
            // afterFirstNotification is not reached.
            if(notificationData == null) return;
            String title = notificationData.mTitle;
            String content = notificationData.mContent;
            // Each notification id gets its own channel id.
            String channel_id = "gangster_channel_" + nid;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                String channel_name = "notice";
                String channel_description = "just show notice";
                int channel_importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel(channel_id, channel_name, channel_importance);
                channel.setDescription(channel_description);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(channel);

                Notification.Builder builder = new Notification.Builder(context, channel_id);
                builder.setContentIntent(pIntent).setContentTitle(title)//设置通知栏标题
                        .setContentText(content) //设置通知栏显示内容
                        .setSmallIcon(R.drawable.icon)
                        .setAutoCancel(true)//设置通知被点击一次是否自动取消
                        .setOngoing(false)//设置非ongoing状态   可以滑动清除
                        .setWhen(System.currentTimeMillis());//设置通知时间
                notification = builder.build();
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setContentIntent(pIntent).setContentTitle(title)//设置通知栏标题
                        .setContentText(content) //设置通知栏显示内容
                        .setSmallIcon(R.drawable.icon)
                        .setDefaults(Notification.DEFAULT_SOUND)  //设置使用系统的提示声音
                        .setAutoCancel(true)//设置通知被点击一次是否自动取消
                        .setOngoing(false)//设置非ongoing状态   可以滑动清除
                        .setWhen(System.currentTimeMillis());//设置通知时间
                notification = builder.build();
            }
            // Below API 16 neither branch runs and notification stays null. The record is then not
            // posted, and it is neither rescheduled nor deleted.
            if(notification != null)
            {
                notificationManager.notify(nid, notification);
                afterFirstNotification(context, nid);
            }
        }
    }

    /**
     * A negative mRepeateTime marks a one-shot record, and its row is deleted. Otherwise mTime
     * advances by the interval: for example, 1000 plus 86400 gives 87400. The row is then updated
     * through AddNotification and a new alarm is set at 87400000 ms. If no row exists for the id,
     * the method returns without scheduling.
     */
    private void afterFirstNotification(Context context, int notificationID)
    {
        MyGGNotification local = MyNotificationDb.Instance(context).FindNotification(notificationID);
        if(local == null)
        {
            return;
        }
        if(local.mRepeateTime < 0)
        {
            MyNotificationDb.Instance(context).DeleteNotification(notificationID);
        }
        else
        {
            // A repeat of 0 leaves mTime unchanged, so the same time is scheduled again.
            local.mTime += local.mRepeateTime;
            MyNotificationDb.Instance(context).AddNotification(local);
            long time = local.mTime * 1000;
            MyAlarmTimerUtil.setTimer(context, local.mId, time);
            MyNotificationUtils.beginNotificationService(context);
        }
    }

    /**
     * The app counts as foreground when a running process named after the package has
     * IMPORTANCE_FOREGROUND. A null process list counts as background.
     */
    private boolean isApplicationOnForeground(Context context)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        if (appProcessInfoList == null)
        {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList)
        {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcessInfo.processName.equals(packageName))
            {
                return true;
            }
        }
        return false;
    }
}
