/*
 * Plain holder for a stored user's id, name, token, token time and client.
 */
package com.nortavo.platform.model;

public class WMDBUser {
	public String userId;
	public String userName;
	public String token;
	public String tokenTime;
	public String client;
}
