/* Stand-in for Adobe TVSDK: DRM metadata: its license server. */
package com.adobe.mediacore.drm;

public class DRMMetadata
{
    private final String serverUrl;

    public DRMMetadata(String serverUrl)
    {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl()
    {
        return serverUrl;
    }
}
