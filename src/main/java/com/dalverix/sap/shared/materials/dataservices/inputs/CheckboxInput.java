/*
 * Extends Input with a checkbox whose value is a String, with TRUE and FALSE as the two declared
 * literals, and icon URLs held per device string.
 */
package com.dalverix.sap.shared.materials.dataservices.inputs;

import java.util.Hashtable;

public interface CheckboxInput extends Input
{
	public static final String TRUE = "true";

	public static final String FALSE = "false";

	String getValue();

	void setValue(String value);

	void addIconUrl(String deviceString, String url);

	String getIconUrl(String deviceString);

	Hashtable getIconUrls();

	Input retrieveCopy();

	boolean equalsServerData(Object obj);

}
