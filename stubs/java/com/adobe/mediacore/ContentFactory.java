/* Stand-in for Adobe TVSDK: what the app hands the player for an item's ads. */
package com.adobe.mediacore;

import com.adobe.mediacore.timeline.advertising.ContentResolver;
import com.adobe.mediacore.timeline.advertising.CustomAdHandler;
import com.adobe.mediacore.timeline.advertising.policy.AdPolicySelector;
import com.adobe.mediacore.timeline.generators.OpportunityGenerator;

import java.util.List;

public abstract class ContentFactory
{
    public abstract List<OpportunityGenerator> retrieveGenerators(MediaPlayerItem item);

    public abstract AdPolicySelector retrieveAdPolicySelector(MediaPlayerItem item);

    public abstract List<ContentResolver> retrieveResolvers(MediaPlayerItem item);

    public abstract List<CustomAdHandler> retrieveCustomAdPlaybackHandlers(MediaPlayerItem item);
}
