/*
 * Holds the WeChat app id as one static string constant.
 */
package com.zt.callforbids.utils;

/**
 * Constants用于设置微信APPID
 */
public class Constants  {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
