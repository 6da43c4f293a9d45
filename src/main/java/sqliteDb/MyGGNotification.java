/*
 * Holds one scheduled notification and builds one from a JSON request. FromString turns either a
 * relative delay or a clock time into an absolute time in seconds, plus a repeat interval in
 * seconds where -1 means fire once. ToJson writes the fields back under the same names as the
 * table columns.
 */
package sqliteDb;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGGNotification
{
    public Integer mId;
    public String mTitle;
    public String mContent;
    /**
     * Seconds since the epoch; callers multiply by 1000 when setting alarms.
     */
    public long mTime;
    /**
     * Seconds between firings; a negative value means the row is deleted after it fires.
     */
    public long mRepeateTime;

    public MyGGNotification(Integer id, String title, String content, long time, long repeateTime)
    {
        mId = id;
        mTitle = title;
        mContent = content;
        mTime = time;
        mRepeateTime = repeateTime;
    }

    public static MyGGNotification FromString(String content)
    {
        try
        {
            JSONObject json = new JSONObject(content);
            // id is the only required key: if it is missing, getInt throws and the method returns
            // null.
            Integer nid = json.getInt("id");
            String title = json.optString("title", "");
            String body = json.optString("content", "");
            String type = json.optString("type", "");
            int repeats = json.optInt("repeats", 0);

            long targetSeconds = 0; //系统时间。秒
            long repeatSeconds = 0; //重复周期。秒

            if(type.equals("immediately"))
            {
                int sinceNow = json.optInt("timeSinceNow", 0);
                // The delay is counted in seconds from now. For example, timeSinceNow 60 with
                // repeats 1 fires in 60 s and then every 60 s, while repeats 0 gives a repeat of
                // -1.
                targetSeconds = System.currentTimeMillis() / 1000 + sinceNow;
                if(repeats > 0)
                {
                    repeatSeconds = sinceNow;
                }
                else
                {
                    repeatSeconds = -1;
                }
            }
            else
            {
                long nowMs = System.currentTimeMillis();
                // Starts from the current moment and overrides the hour (when given) and the
                // minute; seconds and milliseconds keep their current values.
                Calendar calendar = Calendar.getInstance();
                if(!json.isNull("hour"))
                {
                    calendar.set(Calendar.HOUR_OF_DAY, json.optInt("hour", 0));
                }
                calendar.set(Calendar.MINUTE, json.optInt("minute", 0));
                String timeZone = json.optString("timeZone", "GMT+8");
                calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
                // The interval is 86400 seconds for a time of day, or 604800 when a weekday is
                // given.
                long orgInterval = 86400;
                if(!json.isNull("weekday"))
                {
                    calendar.set(Calendar.DAY_OF_WEEK, json.optInt("weekday", 1));
                    orgInterval = 604800;
                }
                long triggerAtTime = calendar.getTimeInMillis();
                // A time that has already passed moves ahead one interval. For example, hour 8
                // requested at 9:00 lands on the next day's 8:00, or a week later when a weekday
                // is set.
                if(nowMs > triggerAtTime)
                {
                    triggerAtTime = triggerAtTime + orgInterval * 1000;
                }
                targetSeconds = triggerAtTime / 1000;
                if(repeats > 0)
                {
                    repeatSeconds = orgInterval;
                }
                else
                {
                    repeatSeconds = -1;
                }
            }
            return new MyGGNotification(nid, title, body, targetSeconds, repeatSeconds);
        }
        catch (JSONException ex)
        {
        }
        return null;
    }

    public static JSONObject ToJson(MyGGNotification notification)
    {
        try
        {
            JSONObject ret = new JSONObject();
            ret.put("id", notification.mId);
            ret.put("title", notification.mTitle);
            ret.put("content", notification.mContent);
            ret.put("time", notification.mTime);
            ret.put("repeateTime", notification.mRepeateTime);
            return ret;
        }
        catch (JSONException ex)
        {

        }
        return null;
    }
}
