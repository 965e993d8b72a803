// Stand-in for the Baidu location SDK (not served by Maven Central): listener base the app extends.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
