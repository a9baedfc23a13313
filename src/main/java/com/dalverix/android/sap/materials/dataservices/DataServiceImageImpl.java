package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;

import java.util.Hashtable;

/**
 * An image with one URL per icon set. The entry under the empty string key is the fallback used by
 * getURL.
 */
public class DataServiceImageImpl implements DataServiceImage {

	private String							name;

	private String							size;

	/**
	 * Hashtable rejects null keys and values with a NullPointerException, which is why addURL
	 * checks both.
	 */
	private Hashtable<String, String>		urls		= new Hashtable<String, String>();


	/**
	 * A null key (icon set) is ignored; a null url removes the entry, because Hashtable cannot hold
	 * null values.
	 */
	public void addURL(String key, String url) {
		if (key != null) {
			if (url != null) {
				urls.put(key, url);
			} else {
				// After removal, getURL for this icon set falls back to the "" entry.
				urls.remove(key);
			}
		}
	}


	public String getName() {
		return name;
	}


	public String getSize() {
		return size;
	}


	/**
	 * A null or unknown icon set falls back to the "" entry; null if that is missing too.
	 */
	public String getURL(String key) {
		String url = null;
		if (key != null) {
			url = urls.get(key);
		}
		if (url == null) {
			// With {"" = a.png, hd = b.png}, getURL("hd") gives b.png, while getURL("x") and
			// getURL(null) give a.png.
			url = urls.get("");
		}
		return url;
	}


	/**
	 * Returns the live table; changes made through it go into this image and skip addURL's checks.
	 */
	public Hashtable<String, String> getURLs() {
		return urls;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setSize(String size) {
		this.size = size;
	}
}
