/* Stand-in for Adobe TVSDK: when an ad break counts as watched. */
package com.adobe.mediacore.timeline.advertising.policy;

public enum AdBreakWatchedPolicy
{
    WATCHED_ON_BEGIN, WATCHED_ON_END, NEVER
}
