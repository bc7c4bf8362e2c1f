/* Stand-in for Adobe TVSDK: adaptive bit rate settings (bits per second). */
package com.adobe.mediacore;

public class ABRControlParameters
{
    public enum ABRPolicy
    {
        ABR_CONSERVATIVE, ABR_MODERATE, ABR_AGGRESSIVE
    }

    final int initialBitRate;
    final int minBitRate;
    final int maxBitRate;
    final ABRPolicy policy;

    public ABRControlParameters(int initialBitRate, int minBitRate, int maxBitRate, ABRPolicy policy,
                                int minTrickPlayBitRate, int maxTrickPlayBitRate, int maxTrickPlayBandwidthUsage, double maxPlayoutRate)
    {
        // Trick-play limits and playout rate are ignored here, unlike TVSDK.
        this.initialBitRate = initialBitRate;
        this.minBitRate = minBitRate;
        this.maxBitRate = maxBitRate;
        this.policy = policy;
    }
}
