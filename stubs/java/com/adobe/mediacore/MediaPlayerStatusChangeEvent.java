/* Stand-in for Adobe TVSDK: a status change, with the error metadata if any. */
package com.adobe.mediacore;

import com.adobe.mediacore.metadata.Metadata;

public class MediaPlayerStatusChangeEvent
{
    private final MediaPlayerStatus status;
    private final Metadata metadata;

    public MediaPlayerStatusChangeEvent(MediaPlayerStatus status, Metadata metadata)
    {
        this.status = status;
        this.metadata = metadata;
    }

    public MediaPlayerStatus getStatus()
    {
        return status;
    }

    public Metadata getMetadata()
    {
        return metadata;
    }
}
