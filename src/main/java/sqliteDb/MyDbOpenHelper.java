/*
 * Creates the database file at version 1 with one table, notification, keyed by the integer id.
 * time and repeateTime hold seconds as produced by MyGGNotification, and title and content hold
 * the text that is shown.
 */
package sqliteDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDbOpenHelper extends SQLiteOpenHelper
{
    public MyDbOpenHelper(Context context)
    {
        super(context, "gangster.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE notification ("
                + "id integer primary key,"
                + "title ntext,"
                + "content ntext,"
                + "time integer,"
                + "repeateTime integer"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }
}
