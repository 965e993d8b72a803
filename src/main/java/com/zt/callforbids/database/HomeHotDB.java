/*
 * Caches rows with three text columns, topTwo, topThree and topFour, in the homehotlist table of
 * homehotlist.db, keyed by key_id. open must be called before replace, delete_all or getAll
 * because only it sets db. The helper creates the table on first open, and close releases it.
 */
package com.zt.callforbids.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HomeHotDB {

    // 数据的唯一标识码
    private static final String KEY_ID = "key_id";

    private static final String KEY_X_TWO = "topTwo";

    private static final String KEY_X_THREE = "topThree";

    private static final String KEY_X_FOUR = "topFour";


    private static final String DATABASE_CREATE = "create table " + " homehotlist " + " ( " + KEY_ID + " TEXT  PRIMARY KEY, "
            + " " + KEY_X_TWO + " TEXT, " + KEY_X_THREE + " TEXT," + KEY_X_FOUR + " TEXT);";

    private final Context context;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    // 自定义的表，包括创建 、升级
    private static final String DATABASE_NAME = "homehotlist.db";
    private static final String DATABASE_TABLE = "homehotlist";
    private static final int DATABASE_VERSION = 1;

    // 初始化
    public HomeHotDB(Context ctx)
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    // 开启数据库
    public SQLiteDatabase open() throws SQLException
    {
        // Opening for writing creates the file and table on first use; the throwaway query then
        // fails early if the table cannot be read.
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
    public long replace(String x_id, String top_two, String top_three, String top_four) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, x_id);
        initialValues.put(KEY_X_TWO, top_two);
        initialValues.put( KEY_X_THREE, top_three);
        initialValues.put(KEY_X_FOUR, top_four);

        // A plain insert: an existing key_id makes it return -1 and keeps the old row, so a
        // refresh needs delete_all first.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }


    // 删除所有行
    public int delete_all()
    {
        // Deletes every row and returns how many were removed.
        return db.delete(DATABASE_TABLE, null, null);
    }

    // 返回所有行的 cursor.
    public Cursor getAll()
    {
        // Unfiltered, unsorted cursor over every column, which the caller must close.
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
            // Drops and recreates the table, losing its rows, whenever the version constant is
            // raised.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }
}
