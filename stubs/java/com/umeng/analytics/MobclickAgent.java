// Stand-in for the Umeng analytics SDK (not served by Maven Central): the calls the app makes, as no-ops.
package com.umeng.analytics;

import android.content.Context;

/**
 * Every call is a no-op in this stub, whereas Umeng's agent records sessions and sign-ins for its
 * analytics.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String userId) {
    }

    public static void onProfileSignIn(String provider, String userId) {
    }

    public static void onProfileSignOff() {
    }
}
