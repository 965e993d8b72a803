/*
 * Groups five sub-objects into one payload: device info, application info, user info, phone
 * network area and request parameters, as the field comments list. Each getter returns the same
 * reference its setter stored, so a change made through a returned object also shows in this bean.
 */
package com.zt.callforbids.bean;

import com.zt.callforbids.communal.AppInfoBean;
import com.zt.callforbids.communal.DeviceInfoBean;
import com.zt.callforbids.communal.UserAddressInfoBean;
import com.zt.callforbids.communal.UserInfoBean;

public class ZhuTiBean {
    //    phoneInfo	设备信息
    //    appInfo	应用程序信息
    //    userInfo	用户信息
    //    phoneArea	手机网络区域信息
    //    reqParams	请求参数
    private DeviceInfoBean phoneInfo;
    private AppInfoBean appInfo;
    private UserInfoBean userInfo;
    private UserAddressInfoBean phoneArea;
    /**
     * ParamBean has no import, so it resolves to a class in this same bean package.
     */
    private ParamBean reqParams;

    public DeviceInfoBean getPhoneInfo() {
        return phoneInfo;
    }

    public void setPhoneInfo(DeviceInfoBean phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public AppInfoBean getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfoBean appInfo) {
        this.appInfo = appInfo;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public UserAddressInfoBean getPhoneArea() {
        return phoneArea;
    }

    public void setPhoneArea(UserAddressInfoBean phoneArea) {
        this.phoneArea = phoneArea;
    }

    public ParamBean getReqParams() {
        return reqParams;
    }

    public void setReqParams(ParamBean reqParams) {
        this.reqParams = reqParams;
    }
}
