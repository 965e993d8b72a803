/*
 * Keeps subscription entries in the subscription table of subscription.db, keyed by key_id. Each
 * entry holds a keyword, area, type, time, tender type and count. open must run first because it
 * sets the db field every other method uses. replace inserts, delete removes one key, delete_all
 * clears the table and getAll reads it back.
 */
package com.zt.callforbids.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SubscriptionDB {

    // 数据的唯一标识码
    private static final String KEY_ID = "key_id";

    private static final String KEY_X_KEYWORD = "keyword";

    private static final String KEY_X_SUBAREA = "subArea";

    private static final String KEY_X_SUBSCRIBETYPE = "subscribetype";

    private static final String KEY_X_SUBTIME = "subtime";

    private static final String KEY_X_TENDERTYPE = "tendertype";

    private static final String KEY_X_SUBCOUNT = "subcount";

    /**
     * All seven columns are declared TEXT, which matters for subcount below.
     */
    private static final String DATABASE_CREATE = "create table " + " subscription " + " ( " + KEY_ID + " TEXT  PRIMARY KEY, "
            + " " + KEY_X_KEYWORD + " TEXT, " + KEY_X_SUBAREA + " TEXT, " + KEY_X_SUBSCRIBETYPE + " TEXT, " + KEY_X_SUBTIME + " TEXT, "
            + KEY_X_TENDERTYPE + " TEXT, " + KEY_X_SUBCOUNT +" TEXT);";

    private final Context context;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    // 自定义的表，包括创建 、升级
    private static final String DATABASE_NAME = "subscription.db";
    private static final String DATABASE_TABLE = "subscription";
    private static final int DATABASE_VERSION = 1;

    // 初始化
    public SubscriptionDB(Context ctx)
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    // 开启数据库
    public SQLiteDatabase open() throws SQLException
    {
        // Creates the database on first open; the query that follows reads the table once and
        // closes the cursor, surfacing a missing table immediately.
        db = DBHelper.getWritableDatabase();
        Cursor c = getAll();
        c.close();
        return db;
    }

    // 关闭
    public void close()
    {
        if (DBHelper != null)
        {
            DBHelper.close();
        }
    }

    // 插入一行
    public long replace(String _idString, String keyword, String subArea, String subscribetype, String subtime, String tendertype,double subcount) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, _idString);
        initialValues.put(KEY_X_KEYWORD, keyword);
        initialValues.put( KEY_X_SUBAREA, subArea);
        initialValues.put(KEY_X_SUBSCRIBETYPE, subscribetype);
        initialValues.put(KEY_X_SUBTIME, subtime);
        initialValues.put(KEY_X_TENDERTYPE, tendertype);
        // subcount arrives as a double but lands in a TEXT column, so SQLite stores its text form:
        // 3 is passed as 3.0 and read back as the string 3.0.
        initialValues.put(KEY_X_SUBCOUNT, subcount);
        // Returns -1 instead of overwriting when key_id is already present.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
    // 删除指定id行
    public int delete(String _idString)
    {
        // Deletes at most one row because key_id is the primary key; String.valueOf turns a null
        // id into the text null, so only a row keyed with that text would match.
        return db.delete(DATABASE_TABLE, KEY_ID + "=?", new String[]{String.valueOf(_idString)});
    }

    // 删除所有行
    public int delete_all()
    {
        return db.delete(DATABASE_TABLE, null, null);
    }


    // 返回所有行的 cursor.
    public Cursor getAll()
    {
        return db.query(DATABASE_TABLE, null, null ,null, null, null, null);
    }


    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(DATABASE_CREATE);
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            // Recreates an empty table after dropping the old one when the version rises.
            onCreate(db);
        }
    }
}
