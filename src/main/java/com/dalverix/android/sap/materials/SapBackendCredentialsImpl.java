/*
 * Three independent fields with no logic. Setting the username or password leaves the valid flag
 * as it was, so a caller that changes credentials must call setValid itself.
 */
package com.dalverix.android.sap.materials;

import com.dalverix.sap.shared.materials.SapBackendCredentials;

/**
 * Username and password of a backend with the valid flag that the caller sets.
 */
public class SapBackendCredentialsImpl implements SapBackendCredentials
{
	private String username;
	private String password;
	/**
	 * False until setValid(true), so new credentials read as not valid.
	 */
	private boolean valid;

	@Override
	public String getPassword()
	{
		return password;
	}

	@Override
	public String getUsername()
	{
		return username;
	}

	@Override
	public boolean isValid()
	{
		return valid;
	}

	@Override
	public void setPassword(String password)
	{
		this.password = password;
	}

	@Override
	public void setUsername(String username)
	{
		this.username = username;
	}

	@Override
	public void setValid(boolean valid)
	{
		this.valid = valid;
	}
}
