/* Stand-in for ExoPlayer r1's MediaCodecTrackRenderer (not served): a renderer of decoded media; the stand-in decodes nothing. */
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

public abstract class MediaCodecTrackRenderer extends TrackRenderer
{
    public interface EventListener
    {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    public static class DecoderInitializationException extends Exception
    {
        public DecoderInitializationException(String message)
        {
            super(message);
        }
    }

    public final CodecCounters codecCounters = new CodecCounters();
    protected final Handler eventHandler;

    /**
     * The selector is dropped here, unlike the library, which uses it to find a decoder for each
     * format.
     */
    protected MediaCodecTrackRenderer(SampleSource[] sources, MediaCodecSelector mediaCodecSelector, Handler eventHandler)
    {
        super(sources);
        this.eventHandler = eventHandler;
    }
}
