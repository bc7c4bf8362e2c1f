/* Stand-in for ExoPlayer r1's BandwidthMeter (not served): told of each transfer, it estimates the bitrate. */
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter
{
    /** The estimate before any transfer has been measured. */
    long NO_ESTIMATE = -1;

    /** Bits per second, or NO_ESTIMATE. */
    long getBitrateEstimate();

    void onTransferStart();

    void onBytesTransferred(int bytes);

    void onTransferEnd();
}
