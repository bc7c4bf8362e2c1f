/* Stand-in for Adobe TVSDK: an ad event: the break, the ad and its progress in percent. */
package com.adobe.mediacore;

import com.adobe.mediacore.timeline.advertising.Ad;
import com.adobe.mediacore.timeline.advertising.AdBreak;

public class AdPlaybackEvent
{
    private final AdBreak adBreak;
    private final Ad ad;
    private final double progress;

    public AdPlaybackEvent(AdBreak adBreak, Ad ad, double progress)
    {
        this.adBreak = adBreak;
        this.ad = ad;
        this.progress = progress;
    }

    public AdBreak getAdBreak()
    {
        return adBreak;
    }

    public Ad getAd()
    {
        return ad;
    }

    public double getProgress()
    {
        return progress;
    }
}
