/* Stand-in for ExoPlayer r1's AudioCapabilities (not served): the device's audio output, plain PCM stereo. */
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities
{
    private static final AudioCapabilities DEFAULT = new AudioCapabilities(2);

    private final int maxChannelCount;

    private AudioCapabilities(int maxChannelCount)
    {
        this.maxChannelCount = maxChannelCount;
    }

    public static AudioCapabilities getCapabilities(Context context)
    {
        // The context is ignored here, while ExoPlayer reads the HDMI audio plug broadcast.
        return DEFAULT;
    }
}
