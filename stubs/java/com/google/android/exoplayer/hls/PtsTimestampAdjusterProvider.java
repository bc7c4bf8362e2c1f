/* Stand-in for ExoPlayer r1's PtsTimestampAdjusterProvider (not served): shared by the HLS sources; the stand-in reads no timestamps. */
package com.google.android.exoplayer.hls;

/**
 * This class is empty here, while ExoPlayer's hands out the timestamp adjusters that the HLS
 * sources share.
 */
public final class PtsTimestampAdjusterProvider
{
}
