/*
 * Holds the settings of one data-service backend: name, description and internal id, separate
 * config and data URLs, a demo username, an auth type string with an SSO system name, a list of
 * release versions, and flags for the options screen, visibility and the offline queue.
 */
package com.dalverix.sap.shared.materials.dataservices;

import java.util.Vector;

public interface DataServiceBackend {

	/**
	 * A plain String; AuthType declares the known values, but this type does not restrict what is
	 * stored.
	 */
	public String getAuthType();
	public String getConfigUrl();
	public String getDataUrl();
	public String getDemoUsername();
	public String getDescription();
	public String getInternalId();
	public String getName();
	/**
	 * Raw Vector, so the type of the stored release versions is not checked at compile time.
	 */
	public Vector getReleaseVersions();
	public String getSSOLoginSystemName();

	public boolean isOfflineQueueStopped();
	public boolean isShowConfigUrlInOptions();
	public boolean isShowDataUrlInOptions();
	/**
	 * visibilityChoice and visibilityStatusSetByUser are separate booleans next to visible;
	 * setting one through this interface does not set the others.
	 */
	public boolean isVisibilityChoice();
	public boolean isVisibilityStatusSetByUser();
	public boolean isVisible();

	public void setAuthType(String authType);
	public void setConfigUrl(String configUrl);
	public void setDataUrl(String url);
	public void setDemoUsername(String username);
	public void setDescription(String description);
	public void setInternalId(String id);
	public void setName(String name);
	public void setOfflineQueueStopped(boolean offlineQueueStopped);
	public void setReleaseVersions(Vector releaseVersions);
	public void setSSOLoginSystemName(String name);
	public void setShowConfigUrlInOptions(boolean showConfigUrlInOptions);
	public void setShowDataUrlInOptions(boolean showDataUrlInOptions);
	public void setVisibilityChoice(boolean visibilityChoice);
	public void setVisibilityStatusSetByUser(boolean visibilityStatusSetByUser);
	public void setVisible(boolean visible);

}
