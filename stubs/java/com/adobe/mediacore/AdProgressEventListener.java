/* Stand-in for Adobe TVSDK: the listener the player registers for one MediaPlayerEvent. */
package com.adobe.mediacore;

public interface AdProgressEventListener extends EventListener
{
    void onAdProgress(AdPlaybackEvent event);
}
