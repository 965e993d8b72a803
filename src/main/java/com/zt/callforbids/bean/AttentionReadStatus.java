/*
 * Mapped by xUtils from its @Table and @Column annotations to one row that pairs an item id with a
 * subscription id and a user id; rowId has no accessors.
 */
package com.zt.callforbids.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Read mark of one subscription message (xUtils table in dingyue.db, see DBDao).
 */
@Table(name = "readstatus")
public class AttentionReadStatus {
    /**
     * Row key of the table only; filled in by xUtils when the row is saved.
     */
    @Column(name = "rowId", isId = true, autoGen = true)
    private int rowId;
    /**
     * No unique constraint covers these columns, so saving the same itemId, subId and userId twice
     * stores two rows.
     */
    @Column(name = "itemId")
    private String itemId;
    @Column(name = "subId")
    private String subId;
    @Column(name = "userId")
    private String userId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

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
}
