/* Stand-in for Adobe TVSDK: an event about the current item's tracks. */
package com.adobe.mediacore;

public class MediaPlayerItemEvent
{
    private final MediaPlayerItem item;

    public MediaPlayerItemEvent(MediaPlayerItem item)
    {
        this.item = item;
    }

    public MediaPlayerItem getItem()
    {
        return item;
    }
}
