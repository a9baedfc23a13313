/*
 * Plain holder for the data kept with an upload: the origin page, the pages to reload, a
 * description, a flag for multiple-send mode and a user item title. The constructor sets all five
 * fields and each setter replaces one, with no validation.
 */
package com.dalverix.android.sap.materials;

import java.util.List;

public class UploadBackgroundData
{
	private String originPage;
	private List<String> reloadPages;
	private String description;
	private boolean sendModeMultiple;
	private String userItemTitle;

	public UploadBackgroundData(String originPage, List<String> reloadPages, String description, boolean sendModeMultiple, String userItemTitle)
	{
		this.originPage = originPage;
		// The list is stored by reference, so changes made by the caller afterwards are visible
		// through getReloadPages.
		this.reloadPages = reloadPages;
		this.description = description;
		this.sendModeMultiple = sendModeMultiple;
		this.userItemTitle = userItemTitle;
	}

	public String getOriginPage()
	{
		return this.originPage;
	}

	public void setOriginPage(String originPage)
	{
		this.originPage = originPage;
	}

	public List<String> getReloadPages()
	{
		return this.reloadPages;
	}

	public void setReloadPages(List<String> reloadPages)
	{
		this.reloadPages = reloadPages;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isSendModeMultiple()
	{
		return this.sendModeMultiple;
	}

	public void setSendModeMultiple(boolean sendModeMultiple)
	{
		this.sendModeMultiple = sendModeMultiple;
	}

	public String getUserItemTitle()
	{
		return this.userItemTitle;
	}

	public void setUserItemTitle(String userItemTitle)
	{
		this.userItemTitle = userItemTitle;
	}
}
