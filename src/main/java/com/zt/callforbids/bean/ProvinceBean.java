/*
 * Holds a province's short name through a plain getter and setter, with no checks on the value.
 */
package com.zt.callforbids.bean;

/**
 * One province of the province chooser; starts null.
 */
public class ProvinceBean {
    private String shortName;

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
