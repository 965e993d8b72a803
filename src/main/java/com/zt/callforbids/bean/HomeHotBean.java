/*
 * Plain data holder with the same seven fields and accessors as MyFootPrintBean and as the
 * non-table fields of MyAttentionBean, but with no xUtils mapping.
 */
package com.zt.callforbids.bean;

/**
 * One tender row of the home list; every field is a String that starts null.
 */
public class HomeHotBean {
    private String id;
    private String topicId;
    private String title;
    private String fbrq;
    private String area;
    private String zbtype;
    /**
     * Kept as a String rather than a boolean, so null here means not set rather than false.
     */
    private String isCollection;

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
}
