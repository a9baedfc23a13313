/*
 * Holds the settings of one web service backend (id, description, URL, auth type and demo flag),
 * each set and read as is with no checks. equals and hashCode both use all five fields, so two
 * instances with the same settings are equal and hash alike, as hash-based collections require.
 */
package com.dalverix.android.sap.materials.mwa;

import android.text.TextUtils;

import com.dalverix.sap.shared.materials.mwa.MWAWebServiceURLBackend;

import java.io.Serializable;

/**
 * A web service backend that workflow types refer to by id; equal to another with the same
 * settings.
 */
public class MWAWebServiceURLBackendImpl implements MWAWebServiceURLBackend, Serializable
{
	/**
	 * Kept fixed so that instances serialized earlier still deserialize; changing it makes that
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 7190553904816622185L;

	private String id;

	private String description;

	private String url;

	private String authType;

	private boolean demo;

	@Override
	public String getAuthType()
	{
		return this.authType;
	}

	@Override
	public String getDescription()
	{
		return this.description;
	}

	@Override
	public String getId()
	{
		return this.id;
	}

	@Override
	public String getUrl()
	{
		return this.url;
	}

	@Override
	public boolean isDemo()
	{
		return this.demo;
	}

	@Override
	public void setAuthType(String authType)
	{
		this.authType = authType;
	}

	@Override
	public void setDemo(boolean isDemo)
	{
		this.demo = isDemo;
	}

	@Override
	public void setDescription(String description)
	{
		this.description = description;
	}

	@Override
	public void setId(String id)
	{
		this.id = id;
	}

	@Override
	public void setUrl(String url)
	{
		this.url = url;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Folds in each field with factor 31, counting null as 0 and the flag as 1231 or 1237;
		// with all fields null and demo false the result is 28630388.
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		result = prime * result + ((this.description == null) ? 0 : this.description.hashCode());
		result = prime * result + ((this.url == null) ? 0 : this.url.hashCode());
		result = prime * result + ((this.authType == null) ? 0 : this.authType.hashCode());
		result = prime * result + (this.demo ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// Comparing classes instead of using instanceof means a subclass instance never equals
		// this one.
		if (obj == null || getClass() != obj.getClass())
			return false;
		MWAWebServiceURLBackendImpl other = (MWAWebServiceURLBackendImpl) obj;
		// TextUtils.equals counts two nulls as equal.
		return TextUtils.equals(this.id, other.id) && TextUtils.equals(this.description, other.description)
				&& TextUtils.equals(this.url, other.url) && TextUtils.equals(this.authType, other.authType)
				&& this.demo == other.demo;
	}
}
