/*
 * Extends the ExoPlayer video renderer to measure frames rendered per second. Each output-buffer
 * call checks whether the base class's rendered counter rose and feeds that result into a
 * one-second window counter, and getCurrentFPS reports the last closed window.
 */
package tv.milevex.youiengine.player;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;

import java.nio.ByteBuffer;

class CYIMediaCodecVideoTrackRenderer extends MediaCodecVideoTrackRenderer {
    static final int ONE_SECOND_NS = 1000000000;
    private long mCurrentFPS;
    private long mFPSCount;
    private long mPreviousFPSUpdateTimeNs;

    CYIMediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
        super(context, source, mediaCodecSelector, videoScalingMode, allowedJoiningTimeMs, eventHandler, eventListener, maxDroppedFrameCountToNotify);
    }

    @Override
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip) {
        // The base returns true for skipped and dropped buffers too; only its rendered count tells a render.
        int nRenderedBefore = codecCounters.renderedOutputBufferCount;
        boolean bProcessed = super.processOutputBuffer(positionUs, elapsedRealtimeUs, codec, buffer, bufferInfo, bufferIndex, shouldSkip);

        updateFPS(codecCounters.renderedOutputBufferCount > nRenderedBefore);
        return bProcessed;
    }

    /**
     * The window only closes inside a call, so if buffers stop arriving the last value stays. The
     * previous time starts at 0, so the first call can close a window of at most one frame at
     * once. For example, 30 renders before a call 1.02 s after the window opened make the FPS 30.
     */
    private void updateFPS(boolean bDidRender) {
        long currentTimeNs = System.nanoTime();
        long deltaTimeNs = currentTimeNs - mPreviousFPSUpdateTimeNs;

        if (bDidRender) {
            mFPSCount++;
        }

        // Passed 1 second update time
        if (deltaTimeNs >= ONE_SECOND_NS) {
            mCurrentFPS = mFPSCount;
            mFPSCount = 0;
            mPreviousFPSUpdateTimeNs = currentTimeNs;
        }
    }

    /**
     * Returns 0 until the first window closes.
     */
    public long getCurrentFPS() {
        return mCurrentFPS;
    }
}
