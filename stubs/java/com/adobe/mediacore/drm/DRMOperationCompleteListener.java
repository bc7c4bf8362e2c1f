/* Stand-in for Adobe TVSDK: the result of a DRM operation. */
package com.adobe.mediacore.drm;

public interface DRMOperationCompleteListener
{
    void onDRMOperationComplete();

    void onDRMError(int major, int minor, String errorString, String errorServerUrl);
}
