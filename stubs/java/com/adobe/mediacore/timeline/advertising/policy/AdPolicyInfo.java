/* Stand-in for Adobe TVSDK: the ad breaks in question, the playhead and the seek target (timeline ms). */
package com.adobe.mediacore.timeline.advertising.policy;

import com.adobe.mediacore.timeline.advertising.AdBreakTimelineItem;

import java.util.List;

public class AdPolicyInfo
{
    private final List<AdBreakTimelineItem> adBreakTimelineItems;
    private final long currentTime;
    private final long seekToTime;

    public AdPolicyInfo(List<AdBreakTimelineItem> adBreakTimelineItems, long currentTime, long seekToTime)
    {
        this.adBreakTimelineItems = adBreakTimelineItems;
        this.currentTime = currentTime;
        this.seekToTime = seekToTime;
    }

    public List<AdBreakTimelineItem> getAdBreakTimelineItems()
    {
        return adBreakTimelineItems;
    }

    public long getCurrentTime()
    {
        return currentTime;
    }

    public long getSeekToTime()
    {
        return seekToTime;
    }
}
