package com.dalverix.android.sap.materials;

import com.dalverix.sap.shared.materials.MaintenanceWindow;

/**
 * Time span of a maintenance, in milliseconds since the epoch, with the text to show for it.
 */
public class MaintenanceWindowImpl implements MaintenanceWindow
{
	/**
	 * Both bounds are 0 until set, and nothing checks that from is not after to.
	 */
	private long from;
	private long to;
	/**
	 * Null until set.
	 */
	private String infoText;

	@Override
	public long getFrom()
	{
		return from;
	}

	@Override
	public String getInfoText()
	{
		return infoText;
	}

	@Override
	public long getTo()
	{
		return to;
	}

	@Override
	public void setFrom(long from)
	{
		this.from = from;
	}

	@Override
	public void setInfoText(String infoText)
	{
		this.infoText = infoText;
	}

	@Override
	public void setTo(long to)
	{
		this.to = to;
	}
}
