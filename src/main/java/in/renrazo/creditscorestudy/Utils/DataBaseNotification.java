/*
 * Keeps received notification texts in a local SQLite table: addNotification appends a row, and
 * getAllNotifications returns every row.
 */
package in.renrazo.creditscorestudy.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notifications received, one row each: an id, then the text.
 */
public class DataBaseNotification extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "notification.db";
    private static final String TABLE_NAME = "notification";

    public DataBaseNotification(Context context) {
        // Schema version 1; raising it runs onUpgrade.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and creates it again, so stored notifications are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public long addNotification(String text) {
        ContentValues values = new ContentValues();
        values.put("text", text);
        // Returns the new row id, which grows with each insert because of AUTOINCREMENT, or -1 if
        // the insert fails.
        return getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    public Cursor getAllNotifications() {
        // The caller owns the returned cursor and must close it; the query has no ORDER BY, so row
        // order is not guaranteed.
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);
    }
}
