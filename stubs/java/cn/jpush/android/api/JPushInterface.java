// Stand-in for the JPush push SDK (not served by Maven Central): the calls the app makes, as no-ops.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static void stopPush(Context context) {
    }

    /**
     * Does nothing here, unlike JPush, which registers the alias with its service.
     */
    public static void setAlias(Context context, int sequence, String alias) {
    }
}
