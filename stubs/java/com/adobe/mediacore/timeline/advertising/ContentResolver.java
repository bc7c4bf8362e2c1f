/* Stand-in for Adobe TVSDK: turns a placement opportunity into an ad break. */
package com.adobe.mediacore.timeline.advertising;

import com.adobe.mediacore.timeline.Opportunity;

public abstract class ContentResolver
{
    /** The ad break for the opportunity, or null if it gets none. */
    public abstract AdBreak resolve(Opportunity opportunity);
}
