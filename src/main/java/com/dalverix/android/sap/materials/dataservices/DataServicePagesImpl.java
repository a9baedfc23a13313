/*
 * Keeps pages in an ordered Vector that can be appended to, inserted into at a 0-based position,
 * counted and read by index.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.DataServicePages;

import java.util.Vector;

public class DataServicePagesImpl implements DataServicePages {

	private Vector<DataServicePage> pages;

	public DataServicePagesImpl() {
		pages = new Vector<DataServicePage>();
	}

	public void addPage(DataServicePage page) {
		pages.addElement(page);
	}

	/**
	 * 
	 * @param page
	 * @param index
	 *            0-based
	 */
	public void insertPage(DataServicePage page, int index) {
		// Index may range from 0 to getPageCount(); pages at and after it shift up by one, and any
		// other index throws ArrayIndexOutOfBoundsException.
		pages.insertElementAt(page, index);
	}

	public int getPageCount() {
		return pages.size();
	}

	public DataServicePage getPageAt(int i) {
		return pages.elementAt(i);
	}

}
