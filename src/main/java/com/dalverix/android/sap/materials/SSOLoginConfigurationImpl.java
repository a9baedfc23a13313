/*
 * Holds the settings for a form-based SSO login: the login URL, the POST parameter names for user
 * and password, extra POST parameters, the cookie name, the user agent and two storage policies.
 * The internal id is the decimal String hash of the login URL and is recomputed each time the URL
 * is set, so it always follows the URL. isComplete decides whether enough fields are filled in to
 * attempt a login. equals and hashCode take in all fields, including the additional POST parameter
 * table compared entry by entry.
 */
package com.dalverix.android.sap.materials;

import com.dalverix.sap.shared.materials.SSOLoginConfiguration;

import java.util.Enumeration;
import java.util.Hashtable;

public class SSOLoginConfigurationImpl implements SSOLoginConfiguration
{
	/**
	 * Decimal text of loginURL.hashCode(); it is written only by the constructor and setLoginURL,
	 * so for an empty URL it is "0".
	 */
	private String internalId;
	private String loginURL;
	/**
	 * Starts as "username"; the value "none" is the one case in which isComplete no longer
	 * requires the user and password parameter names.
	 */
	private String credentialType = "username";
	private String postParamUser;
	private String postParamPassword;
	private String cookieName;
	private String userAgent;
	private String tokenStorageMethod;
	private String credentialsStorageMethod;
	private String name;
	/**
	 * Starts as an empty table, but setAdditionalPostParams stores whatever reference it gets,
	 * including null, which is why hashCode and equals check for null.
	 */
	private Hashtable<String, String> postParams;

	/**
	 * Creates an instance with the given URL as login URL.
	 * @param loginURL
	 * 		login URL.
	 */
	public SSOLoginConfigurationImpl(String loginURL)
	{
		// A null URL becomes the empty string, so the hashCode call below cannot throw and
		// getLoginURL never returns null.
		if (loginURL != null)
		{
			this.loginURL = loginURL;
		}
		else
		{
			this.loginURL = "";
		}
		// Two configurations with the same login URL therefore get the same internal id.
		this.internalId = this.loginURL.hashCode() + "";
		this.postParams = new Hashtable<String, String>();
		this.tokenStorageMethod = "Persistent";
		// Both storage defaults are non-empty, so their checks in isComplete pass unless a setter
		// later clears them.
		this.credentialsStorageMethod = "UsePasswortStorageOption";
	}

	@Override
	public String getInternalId()
	{
		return internalId;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String getLoginURL()
	{
		return loginURL;
	}

	@Override
	public void setLoginURL(String url)
	{
		// Same null handling as the constructor, so the URL stays non-null after any call.
		if (url != null)
		{
			this.loginURL = url;
		}
		else
		{
			this.loginURL = "";
		}
		// Recomputed here so the id keeps matching the URL; without it the id would still reflect
		// the previous URL.
		this.internalId = this.loginURL.hashCode() + "";
	}

	@Override
	public String getPostParamUser()
	{
		return postParamUser;
	}

	@Override
	public void setPostParamUser(String postparamUser)
	{
		this.postParamUser = postparamUser;
	}

	@Override
	public String getPostParamPassword()
	{
		return postParamPassword;
	}

	@Override
	public void setPostParamPassword(String postparamPassword)
	{
		this.postParamPassword = postparamPassword;
	}

	@Override
	public Hashtable<String, String> getAdditionalPostParams()
	{
		return postParams;
	}

	@Override
	public void setAdditionalPostParams(Hashtable postParams)
	{
		// The raw table is kept by reference, not copied, so later changes by the caller alter
		// this configuration and its hashCode.
		this.postParams = postParams;
	}

	@Override
	public String getCookieName()
	{
		return cookieName;
	}

	@Override
	public void setCookieName(String name)
	{
		this.cookieName = name;
	}

	@Override
	public String getUserAgent()
	{
		return userAgent;
	}

	@Override
	public void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}

	@Override
	public String getCredentialType()
	{
		return credentialType;
	}

	@Override
	public void setCredentialType(String credentialType)
	{
		this.credentialType = credentialType;
	}

	@Override
	public String getTokenStorageMethod()
	{
		return tokenStorageMethod;
	}

	@Override
	public void setTokenStorageMethod(String tokenStorageMethod)
	{
		this.tokenStorageMethod = tokenStorageMethod;
	}

	@Override
	public String getCredentialsStorageMethod()
	{
		return credentialsStorageMethod;
	}

	@Override
	public void setCredentialsStorageMethod(String credentialsStorageMethod)
	{
		this.credentialsStorageMethod = credentialsStorageMethod;
	}

	@Override
	public boolean isComplete()
	{
		// Requires a non-empty name, login URL, cookie name and both storage methods; the user and
		// password parameter names are required only when credentialType is not "none". The user
		// agent and additional parameters are not checked. Example: credentialType "none", name
		// "A", URL "u", cookie "c" and the default storage values give true even with both
		// parameter names null.
		return (this.name != null) && !"".equals(this.name) && (this.loginURL != null) && !"".equals(this.loginURL)
				&& ("none".equals(credentialType) || ((this.postParamUser != null) && !"".equals(this.postParamUser)))
				&& ("none".equals(credentialType) || ((this.postParamPassword != null) && !"".equals(this.postParamPassword)))
				&& (this.cookieName != null) && !"".equals(this.cookieName) && (this.tokenStorageMethod != null)
				&& !"".equals(this.tokenStorageMethod) && (this.credentialsStorageMethod != null)
				&& !"".equals(this.credentialsStorageMethod);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((userAgent == null) ? 0 : userAgent.hashCode());
		result = prime * result + ((credentialType == null) ? 0 : credentialType.hashCode());
		result = prime * result + ((cookieName == null) ? 0 : cookieName.hashCode());
		result = prime * result + ((internalId == null) ? 0 : internalId.hashCode());
		result = prime * result + ((loginURL == null) ? 0 : loginURL.hashCode());
		result = prime * result + ((tokenStorageMethod == null) ? 0 : tokenStorageMethod.hashCode());
		result = prime * result + ((credentialsStorageMethod == null) ? 0 : credentialsStorageMethod.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((postParamPassword == null) ? 0 : postParamPassword.hashCode());
		result = prime * result + ((postParamUser == null) ? 0 : postParamUser.hashCode());

		// Each entry folds in its key hash plus its value hash; a Hashtable holds no null keys or
		// values, so neither call can throw here.
		if (postParams != null)
		{
			for (Enumeration<String> keys = postParams.keys(); keys.hasMoreElements();)
			{
				String key = keys.nextElement();
				String value = postParams.get(key);
				result = prime * result + key.hashCode() + value.hashCode();
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		SSOLoginConfigurationImpl other = (SSOLoginConfigurationImpl) obj;
		if (userAgent == null)
		{
			if (other.userAgent != null)
			{
				return false;
			}
		}
		else if (!userAgent.equals(other.userAgent))
		{
			return false;
		}
		if (credentialType == null)
		{
			if (other.credentialType != null)
			{
				return false;
			}
		}
		else if (!credentialType.equals(other.credentialType))
		{
			return false;
		}
		if (cookieName == null)
		{
			if (other.cookieName != null)
			{
				return false;
			}
		}
		else if (!cookieName.equals(other.cookieName))
		{
			return false;
		}
		if (internalId == null)
		{
			if (other.internalId != null)
			{
				return false;
			}
		}
		else if (!internalId.equals(other.internalId))
		{
			return false;
		}
		if (loginURL == null)
		{
			if (other.loginURL != null)
			{
				return false;
			}
		}
		else if (!loginURL.equals(other.loginURL))
		{
			return false;
		}
		if (tokenStorageMethod == null)
		{
			if (other.tokenStorageMethod != null)
			{
				return false;
			}
		}
		else if (!tokenStorageMethod.equals(other.tokenStorageMethod))
		{
			return false;
		}
		if (credentialsStorageMethod == null)
		{
			if (other.credentialsStorageMethod != null)
			{
				return false;
			}
		}
		else if (!credentialsStorageMethod.equals(other.credentialsStorageMethod))
		{
			return false;
		}
		if (name == null)
		{
			if (other.name != null)
			{
				return false;
			}
		}
		else if (!name.equals(other.name))
		{
			return false;
		}
		if (postParamPassword == null)
		{
			if (other.postParamPassword != null)
			{
				return false;
			}
		}
		else if (!postParamPassword.equals(other.postParamPassword))
		{
			return false;
		}
		if (postParamUser == null)
		{
			if (other.postParamUser != null)
			{
				return false;
			}
		}
		else if (!postParamUser.equals(other.postParamUser))
		{
			return false;
		}

		// A null table matches only a null table; otherwise the sizes must agree and each key of
		// this table must be present in the other with an equal value.
		if (postParams == null)
		{
			if (other.postParams != null)
			{
				return false;
			}
		}
		else
		{
			if (other.postParams != null)
			{
				// Checking sizes first is what lets the loop walk only this table's keys: with
				// equal sizes and every key found, the two key sets are the same.
				if (postParams.size() != other.postParams.size())
				{
					return false;
				}
				for (Enumeration<String> keys = postParams.keys(); keys.hasMoreElements();)
				{
					String key = keys.nextElement();
					if (!other.postParams.containsKey(key))
					{
						return false;
					}
					else
					{
						if (!postParams.get(key).equals(other.postParams.get(key)))
						{
							return false;
						}
					}
				}
			}
			else
			{
				return false;
			}
		}

		return true;
	}
}
