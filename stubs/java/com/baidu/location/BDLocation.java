// Stand-in for the Baidu location SDK (not served by Maven Central): a fix's province and city.
package com.baidu.location;

public class BDLocation {

    private final String province;
    private final String city;

    BDLocation(String province, String city) {
        this.province = province;
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
