/* Stand-in for Adobe TVSDK's ad server resolver: fills each placement with ads of at most AD_LENGTH_MS. */
package com.adobe.mediacore.timeline.advertising;

import com.adobe.mediacore.timeline.Opportunity;
import com.adobe.mediacore.timeline.Placement;

import java.util.ArrayList;
import java.util.List;

public class AuditudeResolver extends ContentResolver
{
    static final long AD_LENGTH_MS = 15000;

    @Override
    public AdBreak resolve(Opportunity opportunity)
    {
        Placement placement = opportunity.getPlacement();
        // A server map comes from the ad server, which is not there: no breaks.
        if (placement.getType() == Placement.Type.SERVER_MAP)
        {
            return null;
        }
        // An open placement gets one ad; a timed one is filled up to its duration.
        long remaining = placement.getDuration() < 0 ? AD_LENGTH_MS : placement.getDuration();
        List<Ad> ads = new ArrayList<Ad>();
        for (int n = 1; remaining > 0; n++)
        {
            long length = Math.min(AD_LENGTH_MS, remaining);
            ads.add(new Ad(opportunity.getId() + "-ad" + n, length));
            remaining -= length;
        }
        return ads.isEmpty() ? null : new AdBreak(ads);
    }
}
