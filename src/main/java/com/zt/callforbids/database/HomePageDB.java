/*
 * Stores entries of base_code, name and img_path text in the homepagelist table of
 * homepagelist.db, with key_id as the primary key. The constructor prepares the helper. open
 * assigns db and must come before replace, delete_all or getAll, and close shuts the connection.
 */
package com.zt.callforbids.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HomePageDB {

    // 数据的唯一标识码
    private static final String KEY_ID = "key_id";

    private static final String KEY_X_BASECODE = "base_code";

    private static final String KEY_X_NAME = "name";

    private static final String KEY_X_IMAGE = "img_path";


    /**
     * All four columns are TEXT; key_id must be unique among stored rows.
     */
    private static final String DATABASE_CREATE = "create table " + " homepagelist " + " ( " + KEY_ID + " TEXT  PRIMARY KEY, "
            + " " + KEY_X_BASECODE + " TEXT, " + KEY_X_NAME + " TEXT," + KEY_X_IMAGE + " TEXT);";

    private final Context context;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    // 自定义的表，包括创建 、升级
    private static final String DATABASE_NAME = "homepagelist.db";
    private static final String DATABASE_TABLE = "homepagelist";
    private static final int DATABASE_VERSION = 1;

    // 初始化
    public HomePageDB(Context ctx)
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    // 开启数据库
    public SQLiteDatabase open() throws SQLException
    {
        // getWritableDatabase runs onCreate the first time the file is made; the query after it
        // reads the whole table and closes the cursor immediately, so a broken table fails here.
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
    public long replace(String x_id, String x_basecode, String x_name, String x_image) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, x_id);
        initialValues.put(KEY_X_BASECODE, x_basecode);
        initialValues.put( KEY_X_NAME, x_name);
        initialValues.put(KEY_X_IMAGE, x_image);

        // Returns the new row id, or -1 when the insert fails, as it does for a key_id already
        // stored.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }


    // 删除所有行
    public int delete_all()
    {
        // With no where clause every row goes; the count removed is returned.
        return db.delete(DATABASE_TABLE, null, null);
    }

    // 返回所有行的 cursor.
    public Cursor getAll()
    {
        // Returns all rows in no set order; closing the cursor is the caller's job.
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
            // Upgrade keeps nothing: the table is dropped and built again empty.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }
}
