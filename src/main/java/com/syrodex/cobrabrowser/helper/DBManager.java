/*
 * SQLite helper that keeps one writable connection, opened in the constructor, for capture rows.
 * onCreate builds the CAPTURE_LIST table the first time the database is created. insert, delete
 * and dbSearch all run on that same connection. They take the table name from the caller, but the
 * column names are fixed to CAPTURE_LIST's. dbSearch turns each row into a CaptureData through
 * setData(Cursor) and returns the rows newest first.
 */
package com.syrodex.cobrabrowser.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrodex.cobrabrowser.model.CaptureData;

import java.util.ArrayList;

public class DBManager extends SQLiteOpenHelper {

    /**
     * The constructor takes its version as a parameter, so this constant is used only where a
     * caller passes it in.
     */
    public static final int DB_VERSION = 1;

    SQLiteDatabase mDb;

    public DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

        super(context, name, factory, version);
        // Opening the connection here makes SQLiteOpenHelper run onCreate on a new database, so
        // the table exists before any insert, delete or query.
        mDb = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT gives later rows larger _id values, which is what dbSearch's "_id desc"
        // ordering relies on to put the newest captures first.
        db.execSQL("CREATE TABLE CAPTURE_LIST(_id INTEGER PRIMARY KEY AUTOINCREMENT, capture_name TEXT, capture_path TEXT, capture_full_path TEXT, capture_url TEXT, memo TEXT);");
    }

    public void insert(String table, String capture_name, String capture_path, String capture_full_path, String capture_url, String memo) {
        ContentValues values = new ContentValues();

        values.put("capture_name", capture_name);
        values.put("capture_path", capture_path);
        values.put("capture_full_path", capture_full_path);
        values.put("capture_url", capture_url);
        values.put("memo", memo);

        mDb.insert(table, null, values);
    }

    public void delete(String table, String capture_name) {
        // capture_name is not unique, so this deletes every row with that name.
        mDb.delete(table, "capture_name=?", new String[]{capture_name});
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public ArrayList<CaptureData> dbSearch(String table) {
        Cursor cursor = null;
        ArrayList<CaptureData> dBDataList = new ArrayList<>();
        try {
            cursor = mDb.query(table, null, null, null, null, null, "_id desc");
            if (cursor != null) {
                // If a row fails while being read, the empty catch below returns the rows read up
                // to that point.
                while (cursor.moveToNext()) {
                    CaptureData data = new CaptureData();
                    data.setData(cursor);
                    dBDataList.add(data);

                }
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed whether the rows were read or reading one threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return dBDataList;

    }


}
