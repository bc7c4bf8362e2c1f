/* Stand-in for Adobe TVSDK: an ad break placed on the timeline. */
package com.adobe.mediacore.timeline.advertising;

import com.adobe.mediacore.timeline.Placement;
import com.adobe.mediacore.timeline.TimelineMarker;
import com.adobe.mediacore.utils.TimeRange;

public class AdBreakTimelineItem implements TimelineMarker
{
    private final AdBreak adBreak;
    private final Placement.Type placementType;
    private final long localTime;
    private long time;
    private boolean watched;

    /** An ad break at content time localTime; its timeline time is set by the player's layout. */
    public AdBreakTimelineItem(AdBreak adBreak, Placement.Type placementType, long localTime)
    {
        this.adBreak = adBreak;
        this.placementType = placementType;
        this.localTime = localTime;
        this.time = localTime;
    }

    public AdBreak getAdBreak()
    {
        return adBreak;
    }

    public Placement.Type getPlacementType()
    {
        return placementType;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public long getDuration()
    {
        return adBreak.getDuration();
    }

    public TimeRange getLocalRange()
    {
        return new TimeRange(localTime, 0);
    }

    public boolean isWatched()
    {
        return watched;
    }

    public void setWatched(boolean watched)
    {
        this.watched = watched;
    }
}
