/*
 * Keeps an ordered, growable list of notification types behind index-based accessors. Each Vector
 * call is synchronized on its own; an index out of range makes Vector throw
 * ArrayIndexOutOfBoundsException.
 */
package com.dalverix.android.sap.materials.mwa;

import com.dalverix.sap.shared.materials.mwa.MWANotification;
import com.dalverix.sap.shared.materials.mwa.MWANotificationType;

import java.util.Vector;

public class MWANotificationImpl implements MWANotification
{
	private Vector<MWANotificationType> srmNotificationTypes;

	public MWANotificationImpl()
	{
		srmNotificationTypes = new Vector<MWANotificationType>();
	}

	@Override
	public MWANotificationType getNotificationTypeAt(int index)
	{
		return srmNotificationTypes.elementAt(index);
	}

	@Override
	public void removeAllNotifications()
	{
		srmNotificationTypes.removeAllElements();
	}

	@Override
	public void removeNotificationTypeAt(int index)
	{
		// Later entries shift down one place, so indices read before this call no longer point to
		// the same entries.
		srmNotificationTypes.removeElementAt(index);
	}

	@Override
	public void addNotificationType(MWANotificationType notification)
	{
		// Appends at the end; duplicates and null are stored as given.
		srmNotificationTypes.addElement(notification);
	}

	@Override
	public int getNotificationTypeCount()
	{
		return srmNotificationTypes.size();
	}
}
