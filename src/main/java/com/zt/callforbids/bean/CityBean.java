/*
 * Plain holder of a name and a check flag; name starts null and check starts false.
 */
package com.zt.callforbids.bean;

/**
 * One province of the area popup; check is true while it is ticked.
 */
public class CityBean {
    private String name;
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
