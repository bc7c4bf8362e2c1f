/* Stand-in for Adobe TVSDK: a playback rate event. */
package com.adobe.mediacore;

public class PlaybackRateEvent
{
    private final float rate;

    public PlaybackRateEvent(float rate)
    {
        this.rate = rate;
    }

    public float getRate()
    {
        return rate;
    }
}
