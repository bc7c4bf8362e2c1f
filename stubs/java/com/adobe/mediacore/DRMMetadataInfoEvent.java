/* Stand-in for Adobe TVSDK: DRM metadata found in a stream. */
package com.adobe.mediacore;

import com.adobe.mediacore.drm.DRMMetadataInfo;

public class DRMMetadataInfoEvent
{
    private final DRMMetadataInfo drmMetadataInfo;

    public DRMMetadataInfoEvent(DRMMetadataInfo drmMetadataInfo)
    {
        this.drmMetadataInfo = drmMetadataInfo;
    }

    public DRMMetadataInfo getDRMMetadataInfo()
    {
        return drmMetadataInfo;
    }
}
