/* Stand-in for Adobe TVSDK: keeps the authentication token per license server. */
package com.adobe.mediacore.drm;

import java.util.HashMap;
import java.util.Map;

public class DRMManager
{
    private final Map<String, byte[]> tokens = new HashMap<String, byte[]>();

    public void setAuthenticationToken(DRMMetadata metadata, String serverUrl, byte[] token, DRMOperationCompleteListener listener)
    {
        // This stub only keeps the token in memory under its server URL and reports completion at
        // once on the caller's thread. It never calls onDRMError, which TVSDK can use to report a
        // failed operation.
        tokens.put(serverUrl, token);
        listener.onDRMOperationComplete();
    }
}
