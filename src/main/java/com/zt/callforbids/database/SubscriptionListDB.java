/*
 * Stores subscription result rows in the dingyuelist table of dingyuelist.db, keyed by key_id,
 * with an integer state beside the text columns. open must be called first to set db. replace adds
 * a row, update rewrites only its state and getAllRead picks rows whose state is 0. delete removes
 * one row and delete_all removes them all.
 */
package com.zt.callforbids.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SubscriptionListDB {
    private static final String KEY_ID = "key_id";
    private static final String KEY_TID = "tid";
    private static final String KEY_X_NAME = "title";
    private static final String KEY_FBRQ = "fbrq";
    private static final String KEY_AREA = "area";
    private static final String KEY_ZBTYPE = "zbtype";
    private static final String KEY_ISCOCLLECTION = "isCollection";
    private static final String STATE = "state";

    /**
     * key_id is both PRIMARY KEY and UNIQUE; state is the only INTEGER column, the rest being
     * text.
     */
    private static final String DATABASE_CREATE1 = "create table " + " dingyuelist " + " ( " + KEY_ID + " TEXT PRIMARY KEY UNIQUE, "
            + " " + KEY_TID + " TEXT, " + KEY_X_NAME + " TEXT, " + KEY_FBRQ + " TEXT, " + KEY_AREA + " TEXT, "
            + KEY_ZBTYPE + " TEXT, " + KEY_ISCOCLLECTION +" TEXT," + STATE + " INTEGER);";

    private final Context context;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    // 自定义的表，包括创建 、升级
    private static final String DATABASE_NAME = "dingyuelist.db";
    private static final String DATABASE_TABLE = "dingyuelist";
    private static final int DATABASE_VERSION = 1;

    // 初始化
    public SubscriptionListDB(Context ctx)
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    // 开启数据库
    public SQLiteDatabase open() throws SQLException
    {
        // First open creates the table through onCreate; the full query after it is closed at
        // once, so an unreadable table fails here.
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
    public long replace(String x_id, String x_tid, String x_name, String x_fbrq, String x_area, String x_zbtype,String x_isCollection,int state) {
        // This is a plain insert that returns -1 when key_id exists.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, x_id);
        initialValues.put(KEY_TID, x_tid);
        initialValues.put(KEY_X_NAME, x_name);
        initialValues.put(KEY_FBRQ, x_fbrq);
        initialValues.put(KEY_AREA, x_area);
        initialValues.put(KEY_ZBTYPE, x_zbtype);
        initialValues.put(KEY_ISCOCLLECTION, x_isCollection);
        // state is stored as an integer, the value that update and getAllRead work with.
        initialValues.put(STATE, state);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    public long update(String x_id, int state) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(STATE, state);
        // Changes only the state column; the result is the number of rows changed, 0 when no row
        // has that key_id.
        return db.update(DATABASE_TABLE, initialValues, KEY_ID + "=?", new String[]{String.valueOf(x_id)});
    }



    public Cursor getAllRead(){
        // The column has INTEGER affinity, so SQLite compares the quoted '0' as the number 0 and
        // rows stored with state 0 match.
        return db.query(DATABASE_TABLE, null, STATE + "=" + "'" + "0" + "'", null, null, null, null);
    }

    // 删除指定id行
    public int delete(String _idString)
    {
        // String.valueOf makes a null id the text null; at most one row goes since key_id is
        // unique.
        return db.delete(DATABASE_TABLE, KEY_ID + "=?", new String[]{String.valueOf(_idString)});
    }


    // 删除所有行
    public int delete_all()
    {
        // Clears the whole table and returns the count removed.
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
            db.execSQL(DATABASE_CREATE1);
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            // A version rise drops the table with its states and rebuilds it empty.
            onCreate(db);
        }
    }
}
