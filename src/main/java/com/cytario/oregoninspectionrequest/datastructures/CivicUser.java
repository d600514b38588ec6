/*
 * A static singleton that keeps one username and password pair in memory for the process;
 * createInstance sets it and getInstance reads it.
 */
package com.cytario.oregoninspectionrequest.datastructures;

/**
 * Process-wide holder of the citizen credentials of the last successful ACA login. getInstance
 * returns null until createInstance has been called.
 */
public class CivicUser
{
	private static CivicUser civicUser;
	/**
	 * There are no setters, so a new login means building a new instance.
	 */
	private String username;
	private String password;

	private CivicUser(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	/**
	 * Replaces any earlier instance.
	 */
	public static void createInstance(String username, String password)
	{
		civicUser = new CivicUser(username, password);
	}

	public static CivicUser getInstance()
	{
		return civicUser;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
