/*
 * Keeps an indexed list of MWANotificationType entries. Entries are added, read by index against a
 * count, and removed one at a time or all at once.
 */
package com.dalverix.sap.shared.materials.mwa;

public interface MWANotification {

    public void addNotificationType( MWANotificationType notificationType );

    public MWANotificationType getNotificationTypeAt( int index );

    public int getNotificationTypeCount();

    public void removeAllNotifications();

    public void removeNotificationTypeAt( int index );

}
