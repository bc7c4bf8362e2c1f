/* Stand-in for Adobe TVSDK: what to do when a seek lands inside an ad break. */
package com.adobe.mediacore.timeline.advertising.policy;

public enum AdPolicy
{
    PLAY, PLAY_FROM_AD_BREAK_BEGIN, SKIP_AD_BREAK
}
