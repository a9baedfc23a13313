/*
 * Holds the client configuration: a version number, the user language (default "en"), the ordered
 * tab list, auto-reload page names, an icon base URL and a configuration hash. It also holds maps
 * of page attributes, line profiles, box input configurations and image data, keyed by page name,
 * profile name, box name and icon id. Setters replace whole collections, and getters return the
 * stored instances. Equality and hash code depend only on version and language, so two configs
 * with the same pair are equal even when their pages, tabs or hash differ.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.DataServiceTab;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputBox;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DataServiceConfigImpl implements DataServiceConfig {

	/**
	 * Starts at 0 until a loaded configuration sets it.
	 */
	private int								configVersion	= 0;

	private String							userLanguage	= "en";

	// Map(pageName | PageAttributes)
	private Hashtable<String, DataServiceConfigPageAttributes>		pageAttributes	= new Hashtable<String, DataServiceConfigPageAttributes>();

	private List<String>					autoReloadPages	= new ArrayList<String>();

	// Map (lineProfileName | LineProfile)
	private Hashtable<String, DataServiceLineProfile>					lineProfiles	= new Hashtable<String, DataServiceLineProfile>();

	// Map (boxName | PersistableInputBox)
	private Hashtable<String, PersistableInputBox>					boxConfigs		= new Hashtable<String, PersistableInputBox>();

	private Vector<DataServiceTab>			tabs			= new Vector<DataServiceTab>();

	private String							iconBaseUrl;

	// Map (iconId | ImageData)
	private Hashtable<String, DataServiceImage>						imageData		= new Hashtable<String, DataServiceImage>();

	private String							configHash;

	public int getConfigVersion() {
		return configVersion;
	}


	public void setConfigVersion(int configVersion) {
		this.configVersion = configVersion;
	}


	public String getUserLanguage() {
		return userLanguage;
	}


	public void setUserLanguage(String userLanguage) {
		this.userLanguage = userLanguage;
	}


	/**
	 * Raw type; values are DataServiceConfigPageAttributes keyed by page name.
	 */
	public Hashtable getPageAttributes() {
		return pageAttributes;
	}


	public void setPageAttributes(Hashtable pageAttributes) {
		// Raw Hashtable, so entries of other types are not rejected here.
		this.pageAttributes = pageAttributes;
	}


	public List<String> getAutoReloadPages() {
		return autoReloadPages;
	}


	public void setAutoReloadPages(List<String> autoReloadPages) {
		this.autoReloadPages = autoReloadPages;
	}


	public Hashtable<String, DataServiceLineProfile> getLineProfiles() {
		return lineProfiles;
	}


	public void setLineProfiles(Hashtable lineProfiles) {
		this.lineProfiles = lineProfiles;
	}


	public Hashtable<String, PersistableInputBox> getBoxConfigs() {
		return boxConfigs;
	}


	public void setBoxConfigs(Hashtable boxConfigs) {
		this.boxConfigs = boxConfigs;
	}


	public Vector<DataServiceTab> getTabs() {
		return tabs;
	}


	public void setTabs(Vector tabs) {
		this.tabs = tabs;
	}


	public String getIconBaseURL() {
		return iconBaseUrl;
	}


	public void setIconBaseURL(String iconBaseURL) {
		// Stored in the iconBaseUrl field despite the differing capitalisation of the accessor.
		this.iconBaseUrl = iconBaseURL;
	}


	public Hashtable<String, DataServiceImage> getImageData() {
		return imageData;
	}


	public void setImageData(Hashtable imageData) {
		this.imageData = imageData;
	}

	/**
	 * Kennziffer der Konfiguration.
	 * 
	 * @return Kennziffer als String
	 */

	public String getConfigHash() {
		return configHash;
	}


	public void setConfigHash(String configHash) {
		this.configHash = configHash;
	}

	/**
	 * Uses the same two fields as equals, so equal configs hash alike. Example: version 0 and null
	 * language give 31 * (31 * 1 + 0) + 0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + configVersion;
		// A null language contributes 0 instead of throwing.
		result = prime * result + ((userLanguage == null) ? 0 : userLanguage.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// The exact class must match, so a subclass instance is never equal to this class.
		if (getClass() != obj.getClass()) return false;
		DataServiceConfigImpl other = (DataServiceConfigImpl) obj;
		if (configVersion != other.configVersion) return false;
		if (userLanguage == null) {
			if (other.userLanguage != null) return false;
		} else if (!userLanguage.equals(other.userLanguage)) return false;
		return true;
	}

	
}
