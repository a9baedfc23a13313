/*
 * An image with a name and a size string, and several URLs, each stored under a key in a
 * Hashtable.
 */
package com.dalverix.sap.shared.materials.dataservices;

import java.util.Hashtable;

public interface DataServiceImage {

	public void addURL (String key, String url);
	public String getName ();
	public String getSize ();
	public String getURL (String key);
	public Hashtable getURLs();
	public void setName (String name);
	public void setSize (String size);
	
}
