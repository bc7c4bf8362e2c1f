/*
 * Wraps a DefaultBandwidthMeter, passing every transfer event through, and caps its bitrate
 * estimate at a ceiling set by setMaxBitrate. The ceiling comes from the requested maximum, raised
 * to at least the lowest variant bitrate of the attached HLS chunk source, then divided by 0.8.
 */
package tv.milevex.youiengine.player;

import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.Variant;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

/**
 * A {@link BandwidthMeter} that caps its bitrate estimate at a configurable maximum.
 */
public final class CYIHLSBandwidthMeter implements BandwidthMeter
{
    private static final float BANDWIDTH_FRACTION = 0.80f;

    private DefaultBandwidthMeter mDefaultBandwidthMeter;

    private HlsChunkSource mChunkSource;
    private long           mMaxBitrateBits;

    public CYIHLSBandwidthMeter()
    {
        mMaxBitrateBits          = Long.MAX_VALUE;
        mDefaultBandwidthMeter   = new DefaultBandwidthMeter();
    }

    @Override
    public synchronized long getBitrateEstimate()
    {
        // A measured estimate below the ceiling is returned unchanged.
        return Math.min(mDefaultBandwidthMeter.getBitrateEstimate(), mMaxBitrateBits);
    }

    @Override
    public synchronized void onTransferStart()
    {
        mDefaultBandwidthMeter.onTransferStart();
    }

    @Override
    public synchronized void onBytesTransferred(int bytes)
    {
        mDefaultBandwidthMeter.onBytesTransferred(bytes);
    }

    @Override
    public synchronized void onTransferEnd()
    {
        mDefaultBandwidthMeter.onTransferEnd();
    }

    public void setChunkSource(HlsChunkSource chunkSource)
    {
        mChunkSource = chunkSource;
    }

    /**
     * The ceiling is never below the lowest variant, so one variant always fits: with variants of
     * 800000 and 2000000, a request of 500000 gives 800000 / 0.8 = 1000000, plus 1 makes 1000001.
     */
    public synchronized void setMaxBitrate(long maxBitrateBits)
    {
        long minAvailableBitrateBits = Long.MAX_VALUE;

        if (mChunkSource != null)
        {
            int nTracks = mChunkSource.getTrackCount();

            for (int i = 0; i < nTracks; i++)
            {
                Variant curVariant = mChunkSource.getFixedTrackVariant(i);

                if (curVariant != null)
                {
                    int curBitrateBits = curVariant.format.bitrate;

                    if (curBitrateBits < minAvailableBitrateBits)
                    {
                        minAvailableBitrateBits = curBitrateBits;
                    }
                }
            }
        }

        mMaxBitrateBits = Math.max(minAvailableBitrateBits, maxBitrateBits);

        mMaxBitrateBits = (long) (mMaxBitrateBits / BANDWIDTH_FRACTION);

        // Long.MAX_VALUE / 0.8 overflows and the cast saturates at Long.MAX_VALUE, so the extra 1
        // is skipped there to avoid wrapping negative.
        if (mMaxBitrateBits < Long.MAX_VALUE)
        {
            mMaxBitrateBits = mMaxBitrateBits + 1;
        }
    }
}
