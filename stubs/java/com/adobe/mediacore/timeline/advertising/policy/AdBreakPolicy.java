/* Stand-in for Adobe TVSDK: what to do with an ad break the playhead reaches. */
package com.adobe.mediacore.timeline.advertising.policy;

public enum AdBreakPolicy
{
    PLAY, SKIP, REMOVE_AFTER_PLAY
}
