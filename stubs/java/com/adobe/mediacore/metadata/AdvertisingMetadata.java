/* Stand-in for Adobe TVSDK: the advertising settings of an item. */
package com.adobe.mediacore.metadata;

public class AdvertisingMetadata extends Metadata
{
    private boolean livePreroll = true;

    /** Whether a live item gets an ad break at the position it starts from. */
    public boolean hasLivePreroll()
    {
        return livePreroll;
    }
}
