/*
 * Mapped by xUtils from its annotations, with a rowId key that only xUtils fills and that has no
 * accessors. Besides the tender fields it shares with HomeHotBean, it carries createTime, state,
 * subId and userId, which tie a row to a subscription and a user.
 */
package com.zt.callforbids.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One tender row. It is also the xUtils table of subscription messages in dingyue.db (see DBDao),
 * keyed by its own row id, so the same server id may be stored under several subscriptions. state is
 * "0" (unread) or "1" (read).
 */
@Table(name = "myattention")
public class MyAttentionBean {
    /**
     * Row key of the table only; filled in by xUtils when the row is saved.
     */
    @Column(name = "rowId", isId = true, autoGen = true)
    private int rowId;
    @Column(name = "id")
    private String id;
    @Column(name = "topicId")
    private String topicId;
    @Column(name = "title")
    private String title;
    @Column(name = "fbrq")
    private String fbrq;
    @Column(name = "area")
    private String area;
    @Column(name = "zbtype")
    private String zbtype;
    @Column(name = "isCollection")
    private String isCollection;
    /**
     * createTime is stored as text, unlike the Date column of AttentionReadTime.
     */
    @Column(name = "createTime")
    private String createTime;
    /**
     * Holds whatever setState is given; nothing in this class limits it to "0" or "1".
     */
    @Column(name = "state")
    private String state;
    /**
     * subId and userId must be set by the caller before saving; like every other column they start
     * null.
     */
    @Column(name = "subId")
    private String subId;
    @Column(name = "userId")
    private String userId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFbrq() {
        return fbrq;
    }

    public void setFbrq(String fbrq) {
        this.fbrq = fbrq;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getZbtype() {
        return zbtype;
    }

    public void setZbtype(String zbtype) {
        this.zbtype = zbtype;
    }

    public String getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(String isCollection) {
        this.isCollection = isCollection;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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
