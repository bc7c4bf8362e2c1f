/* Stand-in for ExoPlayer r1's MediaCodecSelector (not served): the default codec choice, which the stand-in renderers keep. */
package com.google.android.exoplayer;

public final class MediaCodecSelector
{
    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

    private MediaCodecSelector()
    {
    }
}
