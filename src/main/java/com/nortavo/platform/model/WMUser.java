/*
 * The user handed to onLoginCompleted: id, name, token, its time and a client value. All are
 * Strings in public fields with matching getters and setters, so tokenTime is text, not a parsed
 * time.
 */
package com.nortavo.platform.model;

public class WMUser {
	public String userId;
	public String userName;
	public String tokenTime;
	public String client;
	public String token;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTokenTime() {
		return tokenTime;
	}

	public void setTokenTime(String tokenTime) {
		this.tokenTime = tokenTime;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
