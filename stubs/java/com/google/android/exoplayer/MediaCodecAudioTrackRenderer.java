/* Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer (not served): handles audio tracks and keeps its volume; plays no sound. */
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer
{
    public static final int MSG_SET_VOLUME = 1;

    private float volume = 1.0f;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector)
    {
        this(new SampleSource[] {source}, mediaCodecSelector, null, true, null, null, null, 0);
    }

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector, Object drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler, Object eventListener, AudioCapabilities audioCapabilities, int streamType)
    {
        this(new SampleSource[] {source}, mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys, eventHandler, eventListener, audioCapabilities, streamType);
    }

    /**
     * DRM, listener, capabilities and stream type are ignored here, unlike the library, which uses
     * them.
     */
    public MediaCodecAudioTrackRenderer(SampleSource[] sources, MediaCodecSelector mediaCodecSelector, Object drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler, Object eventListener, AudioCapabilities audioCapabilities, int streamType)
    {
        super(sources, mediaCodecSelector, eventHandler);
    }

    @Override
    protected boolean handlesTrack(MediaFormat format)
    {
        return format.mimeType != null && format.mimeType.startsWith("audio/");
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException
    {
        if (messageType == MSG_SET_VOLUME)
        {
            // Only stored; the library sets it on its AudioTrack.
            volume = (Float) message;
        }
    }
}
