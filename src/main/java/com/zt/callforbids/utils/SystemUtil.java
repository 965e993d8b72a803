/*
 * Static helpers that read device facts at call time and keep no state. They give a device
 * identifier (the telephony device ID if one can be read, else ANDROID_ID), the brand, model and
 * OS release from Build, the kind of the active network, and the first non-loopback IPv4 address.
 * The methods that take a Context query system services or secure settings on every call, so each
 * result reflects the moment of the call.
 */
package com.zt.callforbids.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息
 */
public class SystemUtil {

    /**
     * 设备号；拿不到IMEI（无权限或Android 10以上）时用ANDROID_ID
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws a SecurityException without the phone-state permission, and a
            // null tm throws a NullPointerException; the catch turns both into the ANDROID_ID
            // fallback below.
            String imei = tm.getDeviceId();
            if (imei != null) {
                return imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the device ID is null or unreadable; the ANDROID_ID setting is passed
        // through ToStrUtil.Method before it is returned.
        return ToStrUtil.Method(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * 手机厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 网络类型：WIFI或MOBILE，无网络为NONE
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected type that is not TYPE_WIFI is reported as "MOBILE", so ethernet or
        // bluetooth tethering also gives "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /**
     * 本机IPv4地址，没有则为空字符串
     */
    public static String getIPAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in enumeration order, and the first IPv4
            // address that is not loopback wins; IPv6 addresses are skipped. If
            // getNetworkInterfaces returns null, Collections.list throws, and the catch leads to
            // the empty string.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
