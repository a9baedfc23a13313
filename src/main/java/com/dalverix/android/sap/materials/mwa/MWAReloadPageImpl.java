/*
 * Holds a page name and a page ID as two independent mutable strings; the setters store whatever
 * they get, null included.
 */
package com.dalverix.android.sap.materials.mwa;

import com.dalverix.sap.shared.materials.mwa.MWAReloadPage;

public class MWAReloadPageImpl implements MWAReloadPage
{
	private String pageName;

	private String pageId;

	@Override
	public String getPageName()
	{
		return this.pageName;
	}

	@Override
	public String getPageId()
	{
		return this.pageId;
	}

	@Override
	public void setPageName(String pageName)
	{
		this.pageName = pageName;
	}

	@Override
	public void setPageId(String pageId)
	{
		this.pageId = pageId;
	}
}
