/*
 * Builds the four beans attached to uploaded logs, each a new instance filled from SystemUtil
 * device queries, stored preferences or fixed strings. Preference values pass through
 * ToStrUtil.Method, so a missing key yields an empty string rather than null. Each getter is
 * independent and can be called in any order.
 */
package com.zt.callforbids.utils;

import android.content.Context;

import com.zt.callforbids.communal.AppInfoBean;
import com.zt.callforbids.communal.DeviceInfoBean;
import com.zt.callforbids.communal.UserAddressInfoBean;
import com.zt.callforbids.communal.UserInfoBean;

/**
 *App上传日志基本信息
 */

public class EssentialUtils {
    /*
   传参基本信息-Device
    */
    public static DeviceInfoBean getDeviceInfo(Context context){
        DeviceInfoBean deviceInfoBean = new DeviceInfoBean();
        deviceInfoBean.setUserDeviceId(SystemUtil.getImei(context));//用户设备号
        deviceInfoBean.setAppDeviceType(SystemUtil.getDeviceBrand());//app设备类型
        deviceInfoBean.setAppDeviceModel(SystemUtil.getSystemModel());//设备型号
        deviceInfoBean.setOsVersion(SystemUtil.getSystemVersion());  //系统版本
        deviceInfoBean.setNetworkType(SystemUtil.getNetworkState(context));//网络类型
        deviceInfoBean.setIp(SystemUtil.getIPAddress(context));       //网络IP
        return deviceInfoBean;
    }

      /*
    传参基本信息-APP
     */
    public static AppInfoBean getAppInfo(Context context){
        AppInfoBean appInfoBean = new AppInfoBean();
        appInfoBean.setAppSource("tencent");
        // The version comes from the VersionName preference rather than from the installed
        // package, so it stays empty until that key has been written.
        appInfoBean.setAppVersion(ToStrUtil.Method(PreferenceUtils.getPrefString(context, "VersionName", "")));
        appInfoBean.setClientType("Android");
        return appInfoBean;
    }

    /*
  传参基本信息-用户基本信息
   */
    public static UserInfoBean getUserInfo(Context context){
        UserInfoBean userInfoBean = new UserInfoBean();
        // A user with no stored userId gets an empty id, not null.
        userInfoBean.setUserId(ToStrUtil.Method(PreferenceUtils.getPrefString(context, "userId", "")));
        return userInfoBean;
    }

    /*
   传参基本信息-用户地点信息
    */
    public static UserAddressInfoBean getUserAddressInfo(Context context){
        UserAddressInfoBean userAddressInfoBean = new UserAddressInfoBean();
        // Country is fixed, while province and city come from preferences and are empty strings
        // when unset.
        userAddressInfoBean.setCountry("中国");
        userAddressInfoBean.setProvince(ToStrUtil.Method(PreferenceUtils.getPrefString(context, "province", "")));
        userAddressInfoBean.setCity(ToStrUtil.Method(PreferenceUtils.getPrefString(context, "city", "")));
        return userAddressInfoBean;
    }
}
