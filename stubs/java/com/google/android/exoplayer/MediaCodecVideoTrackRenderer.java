/* Stand-in for ExoPlayer r1's MediaCodecVideoTrackRenderer (not served): takes its surface, reports the video size and renders one output buffer a tick; decodes nothing. */
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer
{
    public interface EventListener extends MediaCodecTrackRenderer.EventListener
    {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    public static final int MSG_SET_SURFACE = 1;

    private final EventListener eventListener;
    private Surface surface;
    private int reportedWidth = MediaFormat.NO_VALUE;
    private int reportedHeight = MediaFormat.NO_VALUE;
    private boolean drawn;

    /**
     * Context, scaling mode, joining time and dropped-frame count are ignored, so onDroppedFrames
     * is never called, unlike the library.
     */
    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify)
    {
        super(new SampleSource[] {source}, mediaCodecSelector, eventHandler);
        this.eventListener = eventListener;
    }

    @Override
    protected boolean handlesTrack(MediaFormat format)
    {
        return format.mimeType != null && format.mimeType.startsWith("video/");
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException
    {
        if (messageType == MSG_SET_SURFACE)
        {
            surface = (Surface) message;
            drawn = false;
        }
    }

    @Override
    protected void onWork(int track, long positionUs, long elapsedRealtimeUs)
    {
        // The size comes from the track's current format, as a decoder's output format would give it.
        MediaFormat format = getFormat(track);
        if (format.width != MediaFormat.NO_VALUE && (format.width != reportedWidth || format.height != reportedHeight))
        {
            reportedWidth = format.width;
            reportedHeight = format.height;
            final int width = format.width;
            final int height = format.height;
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Rotation and pixel ratio are fixed at 0 and 1 here, while the library
                    // reports the format's values.
                    eventListener.onVideoSizeChanged(width, height, 0, 1f);
                }
            });
        }
        if (processOutputBuffer(positionUs, elapsedRealtimeUs, null, null, new MediaCodec.BufferInfo(), 0, false) && !drawn && surface != null)
        {
            drawn = true;
            final Surface drawnSurface = surface;
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    eventListener.onDrawnToSurface(drawnSurface);
                }
            });
        }
    }

    @Override
    protected void onDisabled()
    {
        reportedWidth = MediaFormat.NO_VALUE;
        reportedHeight = MediaFormat.NO_VALUE;
    }

    /** Skips the output buffer when told to, else renders it; there is no codec, so it returns true, processed. */
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip)
    {
        if (shouldSkip)
        {
            codecCounters.skippedOutputBufferCount++;
        }
        else
        {
            codecCounters.renderedOutputBufferCount++;
        }
        // No timing check, so one buffer counts as rendered every tick; the library holds early
        // buffers and drops late ones.
        return true;
    }

    private void post(Runnable event)
    {
        if (eventHandler != null && eventListener != null)
        {
            eventHandler.post(event);
        }
    }
}
