/*
 * Serializable holder for a user name and a server token. Both start empty rather than null, so
 * they can be read before any login.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.io.Serializable;

/**
 * A logged-in user and the token the server issued. The token starts as "", which callers read
 * as "not logged in".
 */
public class UserDetails implements Serializable
{
	private String token = "";
	private String user = "";
	private static final long serialVersionUID = 1L;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
