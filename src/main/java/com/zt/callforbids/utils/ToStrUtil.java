/*
 * Converts any object to its toString text, turning null and the literal text null into an empty
 * string.
 */
package com.zt.callforbids.utils;

/**
 * 用于判断字符串是否是空，空就返回“”不能是null字符串
 */
public class ToStrUtil {

    /**
     * 当传入对象为空时，返回空字符串
     */
    public static String Method(Object object) {
        if (object!=null){
            if ("null".equals(object.toString())) {
                return "";
            }else {
                return object.toString();
            }
        }else {
            return "";
        }

    }
}
