// Stand-in for the Alipay payment SDK (not served by Maven Central): billing answers unpaid, resultStatus
// "6001" (user cancelled). Only a test's own call to setNextResultStatus changes the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payV2 call returns. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * Opens no payment screen, unlike Alipay, and the map holds no memo entry.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus;
            nextResultStatus = null;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status == null ? "6001" : status);
        result.put("result", "");
        return result;
    }
}
