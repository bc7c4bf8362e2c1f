/* Stand-in for Adobe TVSDK: a span of the timeline (an ad break), in timeline ms. */
package com.adobe.mediacore.timeline;

public interface TimelineMarker
{
    long getTime();

    long getDuration();
}
