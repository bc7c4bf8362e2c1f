/* Stand-in for Adobe TVSDK: one ad of an ad break. */
package com.adobe.mediacore.timeline.advertising;

public class Ad
{
    private final String id;
    private final long duration;

    public Ad(String id, long duration)
    {
        this.id = id;
        this.duration = duration;
    }

    public String getId()
    {
        return id;
    }

    public long getDuration()
    {
        return duration;
    }
}
