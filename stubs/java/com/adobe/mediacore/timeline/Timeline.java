/* Stand-in for Adobe TVSDK: the item's timeline, content with its ad breaks inserted. */
package com.adobe.mediacore.timeline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Timeline<T extends TimelineMarker>
{
    private final List<T> markers;

    /** markers in timeline order. */
    public Timeline(List<T> markers)
    {
        this.markers = new ArrayList<T>(markers);
    }

    public Iterator<T> timelineMarkers()
    {
        return markers.iterator();
    }

    /** Timeline time to content time: the ad time before it is taken out (inside a break, its start). */
    public long convertToLocalTime(long time)
    {
        long local = time;
        for (T marker : markers)
        {
            if (time >= marker.getTime() + marker.getDuration())
            {
                local -= marker.getDuration();
            }
            else if (time > marker.getTime())
            {
                local -= time - marker.getTime();
            }
        }
        return local;
    }
}
