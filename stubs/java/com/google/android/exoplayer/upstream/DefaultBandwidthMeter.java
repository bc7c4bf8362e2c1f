/* Stand-in for ExoPlayer r1's DefaultBandwidthMeter (not served): the bitrate of the last measured transfer. */
package com.google.android.exoplayer.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter
{
    private long transferStartNs;
    private long transferBytes;
    private long bitrateEstimate = NO_ESTIMATE;

    @Override
    public synchronized long getBitrateEstimate()
    {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart()
    {
        transferStartNs = System.nanoTime();
        transferBytes = 0;
    }

    @Override
    public synchronized void onBytesTransferred(int bytes)
    {
        transferBytes += bytes;
    }

    @Override
    public synchronized void onTransferEnd()
    {
        // Bits over the transfer's time; a transfer too short to time leaves the estimate as it was.
        long elapsedNs = System.nanoTime() - transferStartNs;
        if (elapsedNs > 0 && transferBytes > 0)
        {
            // Only the last transfer counts here; ExoPlayer's meter takes a sliding percentile
            // over many transfers.
            bitrateEstimate = transferBytes * 8L * 1000000000L / elapsedNs;
        }
    }
}
