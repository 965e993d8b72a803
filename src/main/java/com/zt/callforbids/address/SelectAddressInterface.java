/*
 * Callback that receives a selected area in three overloaded forms, from a single code to a set of
 * ids and names.
 */
package com.zt.callforbids.address;

public interface SelectAddressInterface {

    void setAreaString(String areaID, String areaName);

    void setAreaString(String areaID, String cityIID, String cityName, String provinceNAME);

    void setAreaString(String code);

}
