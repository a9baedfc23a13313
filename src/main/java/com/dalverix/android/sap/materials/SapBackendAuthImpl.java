/*
 * Mutable holder for how a backend is authenticated: the auth type, the SSO system name, the
 * credentials and a flag telling whether the SSO login has completed. Setters store values as
 * given with no checks, and the flag reads false until it is set.
 */
package com.dalverix.android.sap.materials;

import com.dalverix.sap.shared.materials.SapBackendAuth;
import com.dalverix.sap.shared.materials.SapBackendCredentials;

public class SapBackendAuthImpl implements SapBackendAuth
{
	private String authType;
	private String ssoSystemName;
	private SapBackendCredentials credentials;
	/**
	 * Defaults to false for a new instance; only setSSOLoginSuccessfullyCompleted changes it.
	 */
	private boolean ssoLoginSuccessfullyCompleted;

	@Override
	public String getAuthType()
	{
		return authType;
	}

	@Override
	public SapBackendCredentials getCredentials()
	{
		return credentials;
	}

	@Override
	public void setAuthType(String authType)
	{
		this.authType = authType;
	}

	@Override
	public void setCredentials(SapBackendCredentials credentials)
	{
		this.credentials = credentials;
	}

	@Override
	public String getSSOSystemName()
	{
		return ssoSystemName;
	}

	@Override
	public void setSSOSystemName(String ssoSystemName)
	{
		this.ssoSystemName = ssoSystemName;
	}

	@Override
	public boolean hasSSOLoginSuccessfullyCompleted()
	{
		return ssoLoginSuccessfullyCompleted;
	}

	@Override
	public void setSSOLoginSuccessfullyCompleted(boolean completed)
	{
		this.ssoLoginSuccessfullyCompleted = completed;
	}
}
