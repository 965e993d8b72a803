/*
 * Stores country, province and city as independent strings with plain accessors; no value is
 * checked or derived from another, so setting a city neither sets nor clears the province.
 */
package com.zt.callforbids.communal;

/**
 * Plain holder of the phone's area for the request envelope. Every field is a String that starts null.
 */
public class UserAddressInfoBean {
	private String country;
	private String province;
	private String city;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
