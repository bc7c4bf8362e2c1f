/* Stand-in for Adobe TVSDK: the app's answers that decide whether ad breaks play. */
package com.adobe.mediacore.timeline.advertising.policy;

import com.adobe.mediacore.timeline.advertising.AdBreakTimelineItem;

import java.util.List;

public interface AdPolicySelector
{
    AdBreakPolicy selectPolicyForAdBreak(AdPolicyInfo adPolicyInfo);

    AdBreakWatchedPolicy selectWatchedPolicyForAdBreak(AdPolicyInfo adPolicyInfo);

    List<AdBreakTimelineItem> selectAdBreaksToPlay(AdPolicyInfo adPolicyInfo);

    AdPolicy selectPolicyForSeekIntoAd(AdPolicyInfo adPolicyInfo);
}
