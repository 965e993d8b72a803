/*
 * Plain holder of three strings, img, title and code, with no mapping annotations; each stays null
 * until its setter is called.
 */
package com.zt.callforbids.bean;

/**
 * One category of the home page grid: icon path, name and base code; all start null.
 */
public class HomePageBean {
    private String img;
    private String title;
    private String code;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
