/*
 * Nothing is validated or defaulted here, so whoever fills the envelope must set each of the three
 * values it needs; a setter simply replaces the stored string.
 */
package com.zt.callforbids.communal;

/**
 * Plain holder of app details for the request envelope. Every field is a String that starts null.
 */
public class AppInfoBean {
	private String appSource;
	private String appVersion;
	private String clientType;

	public String getAppSource() {
		return appSource;
	}

	public void setAppSource(String appSource) {
		this.appSource = appSource;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
}
