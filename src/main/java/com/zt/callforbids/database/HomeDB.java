/*
 * Caches home list rows in the homelist table of homelist.db, with all columns text and key_id as
 * the key. The constructor only builds the helper. open must run before replace, delete_all or
 * getAll, since it alone assigns the db field they use, and close shuts the helper's connection.
 */
package com.zt.callforbids.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HomeDB {

    // 数据的唯一标识码
    private static final String KEY_ID = "key_id";

    // 标题
    private static final String KEY_X_TITLE = "title";

    private static final String KEY_X_FBRQ = "fbrq";

    //城市
    private static final String KEY_X_AREA = "area";

    private static final String KEY_X_ZBTYPE = "zbtype";

    private static final String KEY_X_ISCOLLECTION = "isCollection";
    // 栏目id
    private static final String KEY_X_TOPICID = "topicId";

    /**
     * Every column, including isCollection and topicId, is declared TEXT, so values come back as
     * strings.
     */
    private static final String DATABASE_CREATE = "create table " + " homelist " + " ( " + KEY_ID + " TEXT  PRIMARY KEY, "
            + " " + KEY_X_TITLE + " TEXT, " + KEY_X_FBRQ + " TEXT, " + KEY_X_AREA + " TEXT, " + KEY_X_ZBTYPE + " TEXT, "
            + KEY_X_ISCOLLECTION + " TEXT," + KEY_X_TOPICID +" TEXT);";

    private final Context context;

    private DatabaseHelper DBHelper;
    /**
     * Null until open is called.
     */
    private SQLiteDatabase db;

    // 自定义的表，包括创建 、升级
    private static final String DATABASE_NAME = "homelist.db";
    private static final String DATABASE_TABLE = "homelist";
    private static final int DATABASE_VERSION = 1;

    // 初始化
    public HomeDB(Context ctx)
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    // 开启数据库
    public SQLiteDatabase open() throws SQLException
    {
        // The first call on a new install creates the file and runs onCreate.
        db = DBHelper.getWritableDatabase();
        // A full query whose cursor is closed at once, so a missing or unreadable table fails here
        // rather than on first use.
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
    public long replace(String _idString, String x_title, String x_fbrq, String x_area, String x_zbtype, String x_iscollection,String x_topicid) {
        // This is a plain insert, so an existing key_id makes it return -1 and keeps the old row.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, _idString);
        initialValues.put(KEY_X_TITLE, x_title);
        initialValues.put( KEY_X_FBRQ, x_fbrq);
        initialValues.put(KEY_X_AREA, x_area);
        initialValues.put(KEY_X_ZBTYPE, x_zbtype);
        initialValues.put(KEY_X_ISCOLLECTION, x_iscollection);
        initialValues.put(KEY_X_TOPICID, x_topicid);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }


    // 删除所有行
    public int delete_all()
    {
        // A null where clause removes every row; the result is the number removed.
        return db.delete(DATABASE_TABLE, null, null);
    }

    // 返回所有行的 cursor.
    public Cursor getAll()
    {
        // All columns, no filter or sort order; the caller must close the returned cursor.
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
            // Runs only when DATABASE_VERSION rises above the stored version, and discards every
            // cached row before rebuilding the table.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }
}
