/*
 * Describes a tab's page name, label, tooltip and two sets of icon URLs, normal and mouse-over,
 * each held per device string in a raw Hashtable that can be read whole, read by device, replaced
 * whole or extended one entry at a time.
 */
package com.dalverix.sap.shared.materials.dataservices;

import java.util.Hashtable;

public interface DataServiceTab
{
	Hashtable getIconURLs();

	String getIconURL(String deviceString);

	Hashtable getMouseOverIconURLs();

	String getMouseOverIconURL(String deviceString);

	void addIconURL(String device, String iconSrc);

	void addMouseOverIconURL(String device, String iconSrc);

	void setIconURLs(Hashtable urls);

	void setMouseOverIconURLs(Hashtable urls);

	String getPageName();

	void setPageName(String pageName);

	String getTooltip();

	void setTooltip(String tooltip);

	String getLabel();

	void setLabel(String label);

}
