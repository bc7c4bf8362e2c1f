/* Stand-in for Adobe TVSDK: DRM metadata of a stream. */
package com.adobe.mediacore.drm;

public class DRMMetadataInfo
{
    private final DRMMetadata drmMetadata;

    public DRMMetadataInfo(DRMMetadata drmMetadata)
    {
        this.drmMetadata = drmMetadata;
    }

    public DRMMetadata getDRMMetadata()
    {
        return drmMetadata;
    }
}
