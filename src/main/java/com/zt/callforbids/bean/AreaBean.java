/*
 * Plain holder of a name, a code and a flag; name and code start null and type starts false until
 * setType is called.
 */
package com.zt.callforbids.bean;

/**
 * One category of the category popup; type is true while it is ticked.
 */
public class AreaBean {
    private String name;
    private String code;
    private boolean type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }
}
