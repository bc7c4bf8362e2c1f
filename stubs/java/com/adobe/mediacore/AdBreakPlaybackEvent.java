/* Stand-in for Adobe TVSDK: an ad break event, with the break. */
package com.adobe.mediacore;

import com.adobe.mediacore.timeline.advertising.AdBreak;

public class AdBreakPlaybackEvent
{
    private final AdBreak adBreak;

    public AdBreakPlaybackEvent(AdBreak adBreak)
    {
        this.adBreak = adBreak;
    }

    public AdBreak getAdBreak()
    {
        return adBreak;
    }
}
