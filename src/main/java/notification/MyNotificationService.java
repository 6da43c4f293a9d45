/*
 * Re-arms alarms from the stored notification table each time the service is started. For a record
 * whose time has passed, its alarm is cancelled and its row deleted; every other record has its
 * alarm set again.
 */
package notification;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

import sqliteDb.MyGGNotification;
import sqliteDb.MyNotificationDb;

public class MyNotificationService extends Service
{
    public MyNotificationService()
    {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // GetAllNotification returns an empty list when the table has no rows, so the loop then
        // does nothing.
        List<MyGGNotification> list = MyNotificationDb.Instance(this).GetAllNotification();
        for(int i = 0; i < list.size(); i++)
        {
            MyGGNotification notification = list.get(i);
            // mTime is in seconds, so 1500 becomes 1500000 ms before it is compared with the
            // current clock.
            long targetTime = notification.mTime * 1000;
            if(targetTime < System.currentTimeMillis())
            {
                MyAlarmTimerUtil.cancelTimer(this, notification.mId);
                MyNotificationDb.Instance(this).DeleteNotification(notification.mId);
            }
            else
            {
                MyAlarmTimerUtil.setTimer(this, notification.mId, targetTime);
            }
        }

        // START_STICKY asks the system to restart the service after it is killed. The incoming
        // intent is never read, so a restart with no intent still reschedules everything.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Returns true when a running service's class name equals serviceClass's name; a null or empty
     * list gives false.
     */
    public static boolean IsRunning(Activity activity, Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> servicesList = manager.getRunningServices(Integer.MAX_VALUE);
        if (servicesList == null || servicesList.size() == 0)
        {
            return false;
        }
        for (ActivityManager.RunningServiceInfo si : servicesList)
        {
            if (si.service.getClassName().equals(serviceClass.getName()))
            {
                return true;
            }
        }
        return false;
    }
}
