/*
 * Keeps per-user, per-subscription reading state in the xUtils database dingyue.db through one
 * DbManager shared by every method. findAttentionAll labels stored MyAttentionBean items read or
 * unread. It compares each item's createTime with the last read time written by saveReadTime, then
 * applies the single-item marks written by addReadStatus. Saving a read time also clears that
 * subscription's single-item marks. Database errors are printed and swallowed, so callers get
 * false, zero or null instead.
 */
package com.zt.callforbids.database;

import android.content.Context;
import android.util.Log;

import com.zt.callforbids.bean.AttentionReadStatus;
import com.zt.callforbids.bean.AttentionReadTime;
import com.zt.callforbids.bean.MyAttentionBean;
import com.zt.callforbids.utils.ToStrUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DBDao {

    private DbManager db;

    public DBDao(Context context) {
        // Version 1 with an empty upgrade callback; the table listener only logs the name of each
        // table created.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("dingyue.db") // 创建数据库的名称
                .setDbVersion(1) // 数据库版本号
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) { // 数据库版本更新监听
                    }
                }).setTableCreateListener(new DbManager.TableCreateListener() {
                    @Override
                    public void onTableCreated(DbManager db, TableEntity<?> table) { // 表建立的监听
                        Log.i("JAVA", "onTableCreated：" + table.getName());
                    }
                });
        // 获取DbManager对象 注意：这里的db，是通过x.getDb()来进行获取，而不是直接new
        db = x.getDb(daoConfig);
    }

    public DbManager getDBUtils() {
        return db;
    }

    /**
     * True only when a status row matches all three ids; a failed query is printed and reported as
     * not read.
     */
    public boolean hasRead(String itemId, String subId, String userId){
        try {
            AttentionReadStatus status = db.selector(AttentionReadStatus.class).where("itemId", "=", itemId).and("subId", "=", subId).and("userId", "=", userId).findFirst();
            if (status != null) return true;
            else return false;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes every stored item for this user and subscription; failures are only printed.
     */
    public void delectItem(String subId, String userId){
        try {
            WhereBuilder whereBuilder = WhereBuilder.b("userId", "=", userId).and("subId", "=", subId);
            db.delete(MyAttentionBean.class, whereBuilder);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public long readTime(String subId, String userId){
        AttentionReadTime readTime = null;
        try {
            readTime = db.selector(AttentionReadTime.class).where("userId", "=", userId).and("subId", "=", subId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Zero when no read time is stored or the query failed, so every item dated after the
        // epoch then counts as unread.
        long result = 0;
        if (readTime == null) {
            return result;
        }
        result = readTime.getReadTime().getTime();
        return result;
    }

    public List<MyAttentionBean> findAttentionAll(String subId, String userId){

        List<MyAttentionBean> myAttentionBeanList = null;
        try {
            // Sorts on the createTime text in descending order; the list stays null if the query
            // throws, and null is what the method then returns.
            myAttentionBeanList = db.selector(MyAttentionBean.class).where("subId", "=", subId).and("userId", "=", userId).orderBy("createTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        long readTime = readTime(subId, userId);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        long time;
        if (myAttentionBeanList != null && myAttentionBeanList.size() > 0) {
            for (int i = 0; i < myAttentionBeanList.size(); i++) {
                String fbrq = myAttentionBeanList.get(i).getCreateTime();
                try {
                    // Text with a colon is read to the minute; other text goes through
                    // ToStrUtil.Method and is read as its whole day from midnight. A time exactly
                    // equal to the read time is not earlier, so that item gets state 0.
                    if (fbrq != null && fbrq.contains(":")) time =  format.parse(fbrq).getTime();
                    else time = format1.parse(ToStrUtil.Method(fbrq)).getTime();
                    if (time < readTime) myAttentionBeanList.get(i).setState("1");
                    else myAttentionBeanList.get(i).setState("0");
                    // A single-item mark forces state 1 even for items newer than the read time; a
                    // parse failure skips both this check and the state set above, leaving the
                    // item's state as it was.
                    boolean hasRead = hasRead(myAttentionBeanList.get(i).getId(), subId, userId);
                    if (hasRead) myAttentionBeanList.get(i).setState("1");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return myAttentionBeanList;
    }

    public void addReadStatus(String id, String subId, String userId){
        // Each call saves a new row without looking for an existing one; hasRead needs only one
        // match, so repeats still read as true.
        AttentionReadStatus status = new AttentionReadStatus();
        status.setItemId(id);
        status.setSubId(subId);
        status.setUserId(userId);
        try {
            db.save(status);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveReadTime(String subId, String userId){
        AttentionReadTime readTime = null;
        try {
            readTime = db.selector(AttentionReadTime.class).where("userId", "=", userId).and("subId", "=", subId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // An existing row is reused so saveOrUpdate overwrites its time instead of adding a second
        // row for the same user and subscription.
        if (readTime == null) {
            readTime = new AttentionReadTime();
            readTime.setSubId(subId);
            readTime.setUserId(userId);
        }
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        readTime.setReadTime(date);
        try {
            db.saveOrUpdate(readTime);
            // Runs only if the save did not throw; with the read time now at the current moment,
            // every item created earlier already gets state 1 from the time check, so the
            // single-item marks are cleared.
            delectRead(subId, userId);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every single-item mark for this user and subscription.
     */
    public void delectRead(String subId, String userId){
        try {
            WhereBuilder whereBuilder = WhereBuilder.b("userId", "=", userId).and("subId", "=", subId);
            db.delete(AttentionReadStatus.class, whereBuilder);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
