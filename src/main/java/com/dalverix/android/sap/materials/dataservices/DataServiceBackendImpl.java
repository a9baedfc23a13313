/*
 * Describes one data service backend: its data and configuration URLs, description, authentication
 * type, display options, SSO system name, release versions and an offline-queue flag. The internal
 * id is derived from a hash of four fields; each of their setters turns null into "" and
 * recomputes it. setInternalId can override the id, but only until the next of those four setters
 * runs. equals and hashCode cover one shared subset of fields, and the URLs count only through the
 * id.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;

import java.util.Vector;

public class DataServiceBackendImpl implements DataServiceBackend
{
	/**
	 * Either derived by generateInternalId or set explicitly; setDescription, setAuthType,
	 * setDataUrl and setConfigUrl each overwrite it.
	 */
	private String	internalId;
	private String	authType;
	private String	name;
	private String	description;
	private String	demoUsername;
	private String	dataUrl;
	private String	configUrl;
	private String	ssoLoginSystemName;
	private boolean	isVisible;
	private boolean	isVisibilityChoice;
	private boolean	showDataUrlInOptions;
	private boolean	showConfigUrlInOptions;
	private boolean	offlineQueueStopped;
	/**
	 * Not set in the constructor, so it starts false.
	 */
	private boolean visibilityStatusSetByUser;
	private Vector<String>	releaseVersions;

	/**
	 * Creates an instance with the given URLs, description and authentication type.
	 * @param dataUrl
	 * 		data URL.
	 * @param configUrl
	 * 		configuration URL.
	 * @param description
	 * 		description.
	 * @param authType
	 * 		authentication type.
	 */
	public DataServiceBackendImpl(String dataUrl, String configUrl, String description, String authType)
	{
		// Null becomes "", so the concatenation in generateInternalId never contains the text
		// "null" and the getters never return null for these four fields.
		if (dataUrl != null)
		{
			this.dataUrl = dataUrl;
		}
		else
		{
			this.dataUrl = "";
		}
		if (configUrl != null)
		{
			this.configUrl = configUrl;
		}
		else
		{
			this.configUrl = "";
		}
		if (description != null)
		{
			this.description = description;
		}
		else
		{
			this.description = "";
		}
		if (authType != null)
		{
			this.authType = authType;
		}
		else
		{
			this.authType = "";
		}

		// Has to run after the four fields are assigned, because it reads all of them.
		this.internalId = generateInternalId();
		this.name = "";
		this.demoUsername = "";
		this.ssoLoginSystemName = "";
		// A new backend is visible, offers no visibility choice, hides both URLs in the options,
		// has a running offline queue and an empty release list.
		this.isVisible = true;
		this.isVisibilityChoice = false;
		this.showDataUrlInOptions = false;
		this.showConfigUrlInOptions = false;
		this.offlineQueueStopped = false;
		this.releaseVersions = new Vector<String>();
	}

	private String generateInternalId()
	{
		// The four strings are joined with no separator, so ("ab", "c") and ("a", "bc") give the
		// same id. Example: dataUrl "a" with the other three empty hashes "a" to 97, giving the id
		// "97".
		return (this.dataUrl + this.configUrl + this.description + this.authType).hashCode() + "";
	}

	@Override
	public String getInternalId()
	{
		return this.internalId;
	}

	@Override
	public void setInternalId(String id)
	{
		// The explicit id lasts only until one of the four id-deriving setters runs.
		this.internalId = id;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String getDescription()
	{
		return this.description;
	}

	@Override
	public void setDescription(String description)
	{
		if (description != null)
		{
			this.description = description;
		}
		else
		{
			this.description = "";
		}
		this.internalId = generateInternalId();
	}

	@Override
	public String getAuthType()
	{
		return this.authType;
	}

	@Override
	public void setAuthType(String authType)
	{
		if (authType != null)
		{
			this.authType = authType;
		}
		else
		{
			this.authType = "";
		}
		this.internalId = generateInternalId();
	}

	@Override
	public String getDemoUsername()
	{
		return this.demoUsername;
	}

	@Override
	public void setDemoUsername(String demoUsername)
	{
		// Unlike the URL, description and auth type setters, this one and the name and SSO name
		// setters store null as given.
		this.demoUsername = demoUsername;
	}

	@Override
	public String getDataUrl()
	{
		return this.dataUrl;
	}

	@Override
	public void setDataUrl(String dataUrl)
	{
		if (dataUrl != null)
		{
			this.dataUrl = dataUrl;
		}
		else
		{
			this.dataUrl = "";
		}
		this.internalId = generateInternalId();
	}

	@Override
	public String getConfigUrl()
	{
		return this.configUrl;
	}

	@Override
	public void setConfigUrl(String configUrl)
	{
		if (configUrl != null)
		{
			this.configUrl = configUrl;
		}
		else
		{
			this.configUrl = "";
		}
		this.internalId = generateInternalId();
	}

	@Override
	public String getSSOLoginSystemName()
	{
		return this.ssoLoginSystemName;
	}

	@Override
	public void setSSOLoginSystemName(String name)
	{
		this.ssoLoginSystemName = name;
	}

	@Override
	public boolean isVisible()
	{
		return this.isVisible;
	}

	@Override
	public void setVisible(boolean isVisible)
	{
		this.isVisible = isVisible;
	}

	@Override
	public boolean isVisibilityChoice()
	{
		return this.isVisibilityChoice;
	}

	@Override
	public void setVisibilityChoice(boolean isVisibilityChoice)
	{
		this.isVisibilityChoice = isVisibilityChoice;
	}

	@Override
	public boolean isShowDataUrlInOptions()
	{
		return this.showDataUrlInOptions;
	}

	@Override
	public void setShowDataUrlInOptions(boolean showDataUrlInOptions)
	{
		this.showDataUrlInOptions = showDataUrlInOptions;
	}

	@Override
	public boolean isShowConfigUrlInOptions()
	{
		return this.showConfigUrlInOptions;
	}

	@Override
	public void setShowConfigUrlInOptions(boolean showConfigUrlInOptions)
	{
		this.showConfigUrlInOptions = showConfigUrlInOptions;
	}

	@Override
	public void setVisibilityStatusSetByUser(boolean set)
	{
		this.visibilityStatusSetByUser = set;
	}

	@Override
	public boolean isVisibilityStatusSetByUser()
	{
		return this.visibilityStatusSetByUser;
	}

	@Override
	public Vector<String> getReleaseVersions()
	{
		return this.releaseVersions;
	}

	@Override
	public void setReleaseVersions(Vector releaseVersions)
	{
		// The raw vector is stored by reference, not copied.
		this.releaseVersions = releaseVersions;
	}

	@Override
	public boolean isOfflineQueueStopped()
	{
		return this.offlineQueueStopped;
	}

	@Override
	public void setOfflineQueueStopped(boolean stopped)
	{
		this.offlineQueueStopped = stopped;
	}

	@Override
	public int hashCode()
	{
		// Uses the same fields as equals, so equal objects hash alike; booleans contribute 1231 or
		// 1237, the same values Boolean.hashCode uses.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((authType == null) ? 0 : authType.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((internalId == null) ? 0 : internalId.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((demoUsername == null) ? 0 : demoUsername.hashCode());
		result = prime * result + (showConfigUrlInOptions ? 1231 : 1237);
		result = prime * result + (showDataUrlInOptions ? 1231 : 1237);
		result = prime * result + (offlineQueueStopped ? 1231 : 1237);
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
		// Compares auth type, description, internal id, name, demo user name and three display or
		// queue flags; the URLs take part only through the internal id.
		DataServiceBackendImpl other = (DataServiceBackendImpl) obj;
		if (this.authType == null)
		{
			if (other.authType != null)
			{
				return false;
			}
		}
		else if (!this.authType.equals(other.authType))
		{
			return false;
		}
		if (this.description == null)
		{
			if (other.description != null)
			{
				return false;
			}
		}
		else if (!this.description.equals(other.description))
		{
			return false;
		}
		if (this.internalId == null)
		{
			if (other.internalId != null)
			{
				return false;
			}
		}
		else if (!this.internalId.equals(other.internalId))
		{
			return false;
		}
		if (this.name == null)
		{
			if (other.name != null)
			{
				return false;
			}
		}
		else if (!this.name.equals(other.name))
		{
			return false;
		}
		if (this.demoUsername == null)
		{
			if (other.demoUsername != null)
			{
				return false;
			}
		}
		else if (!this.demoUsername.equals(other.demoUsername))
		{
			return false;
		}
		if (this.showConfigUrlInOptions != other.showConfigUrlInOptions)
		{
			return false;
		}
		if (this.showDataUrlInOptions != other.showDataUrlInOptions)
		{
			return false;
		}
		if (this.offlineQueueStopped != other.offlineQueueStopped)
		{
			return false;
		}
		return true;
	}
}
