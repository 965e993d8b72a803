// Stand-in for the Baidu location SDK (not served by Maven Central): one fix per start(), delivered to the
// registered listeners on the main looper. Province and city come from the system properties
// baidu.location.province / baidu.location.city; as a device always reports where it is, 北京市 / 北京市
// when not set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation(System.getProperty("baidu.location.province", "北京市"),
                    System.getProperty("baidu.location.city", "北京市"));
            for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Posts a single fix, unlike the Baidu client, which keeps reporting at the scan span while
     * started.
     */
    public void start() {
        handler.post(deliver);
    }

    public void stop() {
        handler.removeCallbacks(deliver);
    }
}
