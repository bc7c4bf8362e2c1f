/* Stand-in for Adobe TVSDK: a notification with its code, type and data. */
package com.adobe.mediacore.metadata;

public class Notification
{
    private final long code;
    private final String type;
    private final Metadata metadata;

    public Notification(long code, String type, Metadata metadata)
    {
        this.code = code;
        this.type = type;
        this.metadata = metadata;
    }

    public long getCode()
    {
        return code;
    }

    public String getType()
    {
        return type;
    }

    public Metadata getMetadata()
    {
        return metadata;
    }
}
