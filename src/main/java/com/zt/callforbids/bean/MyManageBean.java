/*
 * Mutable data holder with ten fields, each with a paired getter and setter that stores and
 * returns the value as given, without checks or conversion. Every field is a string except
 * subcount, so the bean itself parses no number or date from the others.
 */
package com.zt.callforbids.bean;

public class MyManageBean {

    private String sortNum;
    private String id;
    private String keyword;
    private String tendertype;
    private String subscribetype;
    private String subtime;
    private String delflag;
    /**
     * The only numeric field: it is 0.0 when never set, while each string field stays null until
     * set.
     */
    private double subcount;
    private String username;
    private String subArea;

    public String getSortNum() {
        return sortNum;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTendertype() {
        return tendertype;
    }

    public void setTendertype(String tendertype) {
        this.tendertype = tendertype;
    }

    public String getSubscribetype() {
        return subscribetype;
    }

    public void setSubscribetype(String subscribetype) {
        this.subscribetype = subscribetype;
    }

    public String getSubtime() {
        return subtime;
    }

    public void setSubtime(String subtime) {
        this.subtime = subtime;
    }

    public String getDelflag() {
        return delflag;
    }

    public void setDelflag(String delflag) {
        this.delflag = delflag;
    }

    public double getSubcount() {
        return subcount;
    }

    /**
     * Accepts any double, including negatives and NaN, because no range is enforced.
     */
    public void setSubcount(double subcount) {
        this.subcount = subcount;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSubArea() {
        return subArea;
    }

    public void setSubArea(String subArea) {
        this.subArea = subArea;
    }
}
