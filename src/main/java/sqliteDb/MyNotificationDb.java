/*
 * Wraps the notification table behind one process-wide instance. AddNotification inserts or
 * updates by id, FindNotification and GetAllNotification map rows back to MyGGNotification, and
 * DeleteNotification removes one row. No alarms are touched here, so callers pair these calls with
 * MyAlarmTimerUtil.
 */
package sqliteDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MyNotificationDb
{
    /**
     * Created on the first Instance call, so only that first caller's context is used.
     */
    private static MyNotificationDb s_Instance = null;
    private MyDbOpenHelper mDbOpenHelper = null;

    public MyNotificationDb(Context context)
    {
        mDbOpenHelper = new MyDbOpenHelper(context);
    }

    /**
     * synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized MyNotificationDb Instance(Context context)
    {
        if (s_Instance == null)
        {
            s_Instance = new MyNotificationDb(context);
        }
        return s_Instance;
    }

    public void AddNotification(MyGGNotification notification)
    {
        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", notification.mId);
        values.put("title", notification.mTitle);
        values.put("content", notification.mContent);
        values.put("time", notification.mTime);
        values.put("repeateTime", notification.mRepeateTime);
        // Looks up the id first: a missing row is inserted and an existing one is overwritten in
        // full, so two calls with the same id leave one row.
        MyGGNotification exist = FindNotification(notification.mId);
        if (exist == null)
        {
            db.insert("notification", null, values);
        }
        else
        {
            db.update("notification", values, "id=?", new String[]{notification.mId.toString()});
        }
    }

    public void DeleteNotification(Integer id)
    {
        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        // Deleting an id that has no row changes nothing.
        db.delete("notification", "id=?", new String[]{id.toString()});
    }

    public MyGGNotification FindNotification(Integer nid)
    {
        SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
        // The limit "1" caps the result at one row; because id is the primary key, at most one row
        // can match anyway.
        Cursor cursor = db.query("notification", new String[]{"id,title,content,time,repeateTime"}, "id=?",
                new String[]{nid.toString()}, null, null, null, "1");
        try
        {
            if (cursor != null)
            {
                if (cursor.getCount() > 0 && cursor.moveToFirst())
                {
                    int aID = cursor.getInt(cursor.getColumnIndex("id"));
                    String aTitle = cursor.getString(cursor.getColumnIndex("title"));
                    String aContent = cursor.getString(cursor.getColumnIndex("content"));
                    int aTime = cursor.getInt(cursor.getColumnIndex("time"));
                    int aRepeatTime = cursor.getInt(cursor.getColumnIndex("repeateTime"));
                    return new MyGGNotification(aID, aTitle, aContent, aTime, aRepeatTime);
                }
            }
        }
        finally
        {
            // The cursor is closed on every path, including the early return when a row is found.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // Null means no row has that id.
        return null;
    }

    public List<MyGGNotification> GetAllNotification()
    {
        SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
        List<MyGGNotification> aList = null;
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("select * from notification", null);
            // The list is created before any row is read, so an empty table gives an empty list
            // rather than null.
            aList = new ArrayList<MyGGNotification>();
            if (cursor != null && cursor.getCount() > 0)
            {
                // moveToNext starts before the first row, so every row is visited exactly once.
                while (cursor.moveToNext())
                {
                    MyGGNotification notification = new MyGGNotification(cursor.getInt(cursor.getColumnIndex("id")),
                            cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getString(cursor.getColumnIndex("content")),
                            cursor.getInt(cursor.getColumnIndex("time")),
                            cursor.getInt(cursor.getColumnIndex("repeateTime")));
                    aList.add(notification);
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return aList;
    }
}
