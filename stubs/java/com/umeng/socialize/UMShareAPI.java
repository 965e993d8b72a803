// Stand-in for the Umeng share/sign-in SDK (not served by Maven Central): no sign-in service here;
// getPlatformInfo completes on the main looper with an identity made from the platform and this device
// (keys uid, name, iconurl), deleteOauth completes with an empty map, the rest are no-ops.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * No platform sign-in happens in this stub. The identity is built from the platform name and
     * ANDROID_ID, or the model when that is null, so WEIXIN gives a uid starting "weixin_", and
     * iconurl stays empty. Umeng's returns the signed-in account instead.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            device = Build.MODEL;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", platform.name().toLowerCase() + "_" + device);
        data.put("name", platform.name() + " " + Build.MODEL);
        data.put("iconurl", "");
        complete(platform, ACTION_GET_PROFILE, data, listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(platform, ACTION_DELETE, new HashMap<String, String>(), listener);
    }

    public void fetchAuthResultWithBundle(Activity activity, Bundle savedInstanceState, UMAuthListener listener) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void complete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                          final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, action, data);
            }
        });
    }
}
