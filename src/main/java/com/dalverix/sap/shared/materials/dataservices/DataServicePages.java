/*
 * An ordered list of pages: addPage adds one, insertPage places one at a given index, and
 * getPageAt with getPageCount reads them back.
 */
package com.dalverix.sap.shared.materials.dataservices;

public interface DataServicePages {

	public void addPage (DataServicePage page);
	public DataServicePage getPageAt(int index);
	public int getPageCount();
	public void insertPage (DataServicePage page, int index);
	
}
