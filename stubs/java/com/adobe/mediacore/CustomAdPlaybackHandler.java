/* Stand-in for Adobe TVSDK: the app's callbacks for an ad it plays in the custom ad view. */
package com.adobe.mediacore;

import com.adobe.mediacore.timeline.advertising.CustomAdHandler;

public interface CustomAdPlaybackHandler extends CustomAdHandler
{
    void onAdPlaying();

    void onAdPaused();

    void onAdFinished();

    void onAdBegin();

    void onAdError();

    void onAdVideoFirstQuartile();

    void onAdVideoMidpoint();

    void onAdVideoThirdQuartile();

    void onAdClickThru(String url, boolean playerHandle);

    void onAdProgress(float duration, float remaining);
}
