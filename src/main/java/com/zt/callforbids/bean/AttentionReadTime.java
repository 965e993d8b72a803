/*
 * Mapped by xUtils to one row per saved time, pairing a subscription id and a user id with a Date;
 * rowId has no accessors, so only xUtils reads or sets it.
 */
package com.zt.callforbids.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.Date;

/**
 * Time of the last "all read" of one subscription (xUtils table in dingyue.db, see DBDao).
 */
@Table(name = "readtime")
public class AttentionReadTime {
    /**
     * Row key of the table only; filled in by xUtils when the row is saved.
     */
    @Column(name = "rowId", isId = true, autoGen = true)
    private int rowId;
    @Column(name = "subId")
    private String subId;
    @Column(name = "userId")
    private String userId;
    /**
     * Null until setReadTime is called; the column keeps a Date, not a formatted string.
     */
    @Column(name = "readTime")
    private Date readTime;

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getReadTime() {
        return readTime;
    }

    public void setReadTime(Date readTime) {
        this.readTime = readTime;
    }
}
