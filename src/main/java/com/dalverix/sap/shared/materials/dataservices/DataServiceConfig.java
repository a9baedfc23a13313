/*
 * Collects the configuration loaded for data services: box configs, line profiles, page attributes
 * and image data held in raw Hashtables, a Vector of tabs, a list of pages to reload
 * automatically, an icon base URL, the user language, and a version number with a hash.
 */
package com.dalverix.sap.shared.materials.dataservices;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public interface DataServiceConfig {

	/**
	 * Fallback values of English and version 0; whether implementations start with them is not
	 * fixed here.
	 */
	public final static String DEFAULT_USER_LANGUAGE = "en";
	public final static int DEFAULT_CONFIG_VERSION = 0;

	public List<String> getAutoReloadPages();
	public Hashtable getBoxConfigs ();
	public String getConfigHash ();
	public int getConfigVersion ();
	public String getIconBaseURL ();
	public Hashtable getImageData();
	public Hashtable getLineProfiles();
	public Hashtable getPageAttributes();
	public Vector getTabs();
	public String getUserLanguage();
	public void setAutoReloadPages(List<String> autoReloadPages);
	public void setBoxConfigs (Hashtable boxConfigs);
	public void setConfigHash (String configHash);
	public void setConfigVersion (int configVersion);
	public void setIconBaseURL (String iconBaseURL);
	public void setImageData(Hashtable imageData);
	public void setLineProfiles (Hashtable lineProfiles);
	public void setPageAttributes (Hashtable pageAttributes);
	public void setTabs(Vector tabs);
	public void setUserLanguage(String language);

}
