/* Stand-in for Adobe TVSDK: a notification event. */
package com.adobe.mediacore;

import com.adobe.mediacore.metadata.Notification;

public class NotificationEvent
{
    private final Notification notification;

    public NotificationEvent(Notification notification)
    {
        this.notification = notification;
    }

    public Notification getNotification()
    {
        return notification;
    }
}
