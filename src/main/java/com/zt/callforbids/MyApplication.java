/*
 * Sets up process-wide state once at startup. It keeps the application Context in a static field,
 * initialises x, installs ExceptionCrashHandler and saves the installed version name under
 * "VersionName" so other screens can read it. initImageLoader depends on that static Context, so
 * it only works once onCreate has run.
 */
package com.zt.callforbids;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zt.callforbids.crash.ExceptionCrashHandler;
import com.zt.callforbids.utils.PreferenceUtils;

import org.xutils.x;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate and read by initImageLoader; it holds the application Context, so it
     * outlives every Activity.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
        ExceptionCrashHandler.getInstance().init(this);
        // 版本号，给请求的appVersion和检查更新用
        try {
            PreferenceUtils.setPrefString(this, "VersionName", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化ImageLoader，已初始化过就不再初始化
     */
    public static void initImageLoader() {
        // The guard makes repeated calls from several screens harmless; only the first one builds
        // the default configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }
}
