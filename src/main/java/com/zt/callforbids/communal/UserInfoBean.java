/*
 * Wraps a single user id string; the setter stores whatever is passed, including null.
 */
package com.zt.callforbids.communal;

/**
 * Plain holder of the user id for the request envelope; starts null.
 */
public class UserInfoBean {
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
