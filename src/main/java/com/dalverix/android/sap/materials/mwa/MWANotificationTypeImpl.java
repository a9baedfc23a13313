package com.dalverix.android.sap.materials.mwa;

import com.dalverix.sap.shared.materials.mwa.MWAEmailFilter;
import com.dalverix.sap.shared.materials.mwa.MWANotificationType;

import java.util.Hashtable;

/**
 * One kind of workflow notification: its description, email filter, importance and the pages it
 * reloads.
 */
public class MWANotificationTypeImpl implements MWANotificationType
{
	/**
	 * No equals is overridden, so two notification types compare by identity.
	 */
	private String description;

	/**
	 * Null until set.
	 */
	private MWAEmailFilter emailFilter;

	/**
	 * Normal until set, as for workflow types; the configuration leaves it untouched for unknown
	 * importance texts.
	 */
	private int importance = IMPORTANCE_NORMAL;

	/**
	 * A raw table with no declared key or value types, null until set. It is stored and returned
	 * without copying, so callers share it.
	 */
	private Hashtable reloadPages;

	@Override
	public String getDescription()
	{
		return this.description;
	}

	@Override
	public MWAEmailFilter getEmailFilter()
	{
		return this.emailFilter;
	}

	@Override
	public int getImportance()
	{
		return this.importance;
	}

	@Override
	public Hashtable getReloadPages()
	{
		return this.reloadPages;
	}

	@Override
	public void setDescription(String description)
	{
		this.description = description;
	}

	@Override
	public void setEmailFilter(MWAEmailFilter emailFilter)
	{
		this.emailFilter = emailFilter;
	}

	@Override
	public void setImportance(int importance)
	{
		this.importance = importance;
	}

	@Override
	public void setReloadPages(Hashtable reloadPages)
	{
		this.reloadPages = reloadPages;
	}
}
