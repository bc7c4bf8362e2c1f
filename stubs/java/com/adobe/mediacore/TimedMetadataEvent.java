/* Stand-in for Adobe TVSDK: a subscribed tag found in the stream. */
package com.adobe.mediacore;

import com.adobe.mediacore.metadata.TimedMetadata;

public class TimedMetadataEvent
{
    private final TimedMetadata timedMetadata;

    public TimedMetadataEvent(TimedMetadata timedMetadata)
    {
        this.timedMetadata = timedMetadata;
    }

    public TimedMetadata getTimedMetadata()
    {
        return timedMetadata;
    }
}
