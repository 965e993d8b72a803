// Stand-in for the Baidu location SDK (not served by Maven Central): the options the app sets; the
// stand-in client gives one fix per start() whatever they say.
package com.baidu.location;

public class LocationClientOption {

    public void setScanSpan(int scanSpan) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setOpenGps(boolean openGps) {
    }
}
