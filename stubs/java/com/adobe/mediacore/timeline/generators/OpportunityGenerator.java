/* Stand-in for Adobe TVSDK: finds placement opportunities in an item. */
package com.adobe.mediacore.timeline.generators;

import android.content.Context;

import com.adobe.mediacore.MediaPlayerItem;
import com.adobe.mediacore.metadata.AdSignalingMode;
import com.adobe.mediacore.utils.TimeRange;

public interface OpportunityGenerator
{
    void configure(MediaPlayerItem mediaPlayerItem, Context context, OpportunityGeneratorClient client, AdSignalingMode adSignalingMode, long startPosition, TimeRange timeRange);

    void update(long playhead, TimeRange timeRange);

    void cleanup();
}
