/*
 * Holds six string fields describing a device and its network connection, each read and written
 * through a plain getter and setter pair with no checks or conversion, so any value, including
 * null, is stored as given.
 */
package com.zt.callforbids.communal;

public class DeviceInfoBean {
	private String appDeviceModel;
	private String ip;
	private String userDeviceId;
	private String appDeviceType;
	private String osVersion;
	private String networkType;

	/**
	 * Every getter returns null until its setter has run, since no field is given a default.
	 */
	public String getAppDeviceModel() {
		return appDeviceModel;
	}

	public void setAppDeviceModel(String appDeviceModel) {
		this.appDeviceModel = appDeviceModel;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUserDeviceId() {
		return userDeviceId;
	}

	public void setUserDeviceId(String userDeviceId) {
		this.userDeviceId = userDeviceId;
	}

	public String getAppDeviceType() {
		return appDeviceType;
	}

	public void setAppDeviceType(String appDeviceType) {
		this.appDeviceType = appDeviceType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}
}
