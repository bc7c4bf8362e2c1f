/* Stand-in for ExoPlayer r1's HlsSampleSource (not served): the tracks of an HLS chunk source, with its format changes told to a listener; loads no samples. */
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.Format;

import java.io.IOException;

public final class HlsSampleSource implements SampleSource
{
    public interface EventListener
    {
        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onLoadCanceled(int sourceId, long bytesLoaded);

        void onLoadError(int sourceId, IOException e);

        void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

        void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
    }

    private final HlsChunkSource chunkSource;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final int eventSourceId;
    private boolean prepared;

    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution)
    {
        this(chunkSource, loadControl, bufferSizeContribution, null, null, 0);
    }

    /**
     * loadControl and bufferSizeContribution are ignored here, while in ExoPlayer they govern how
     * much media the source buffers.
     */
    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution, Handler eventHandler, EventListener eventListener, int eventSourceId)
    {
        this.chunkSource = chunkSource;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.eventSourceId = eventSourceId;
    }

    @Override
    public synchronized void prepare(long positionUs) throws IOException
    {
        if (!prepared)
        {
            chunkSource.prepare();
            prepared = true;
            formatChanged(positionUs);
        }
    }

    /** The variant stream's video and muxed audio, or one track a rendition. */
    @Override
    public int getTrackCount()
    {
        if (chunkSource.getType() == DefaultHlsTrackSelector.TYPE_DEFAULT)
        {
            return chunkSource.hasMuxedAudio() ? 2 : 1;
        }
        return chunkSource.getTrackCount();
    }

    @Override
    public MediaFormat getFormat(int track)
    {
        if (chunkSource.getType() != DefaultHlsTrackSelector.TYPE_DEFAULT)
        {
            Format format = chunkSource.getFixedTrackVariant(track).format;
            return new MediaFormat(format.mimeType, format.language, MediaFormat.NO_VALUE, MediaFormat.NO_VALUE, format.bitrate);
        }
        // The formats here are fixed MIME types built from the playlist. In ExoPlayer, a track's
        // format comes from the media that the extractor reads.
        if (track == 1)
        {
            return new MediaFormat("audio/mp4a-latm", null, MediaFormat.NO_VALUE, MediaFormat.NO_VALUE, MediaFormat.NO_VALUE);
        }
        Format format = chunkSource.getSelectedVariant().format;
        return new MediaFormat("video/avc", null, format.width, format.height, format.bitrate);
    }

    @Override
    public long getDurationUs()
    {
        return chunkSource.getType() == DefaultHlsTrackSelector.TYPE_DEFAULT ? chunkSource.getDurationUs() : TrackRenderer.UNKNOWN_TIME_US;
    }

    @Override
    public void continueBuffering(int track, long positionUs)
    {
        if (chunkSource.getType() == DefaultHlsTrackSelector.TYPE_DEFAULT && chunkSource.selectVariant())
        {
            formatChanged(positionUs);
        }
    }

    @Override
    public byte[] readData(int track) throws IOException
    {
        return chunkSource.getType() == DefaultHlsTrackSelector.TYPE_SUBTITLE ? chunkSource.loadRendition(track) : null;
    }

    /** Tells the listener of the variant now played. */
    private void formatChanged(final long positionUs)
    {
        // Only format changes reach the listener here, and none of the load callbacks is ever
        // called. ExoPlayer reports each chunk load and tells of a format change when its samples
        // reach the renderer.
        if (eventHandler == null || eventListener == null || chunkSource.getType() != DefaultHlsTrackSelector.TYPE_DEFAULT)
        {
            return;
        }
        final Format format = chunkSource.getSelectedVariant().format;
        eventHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                eventListener.onDownstreamFormatChanged(eventSourceId, format, 0, positionUs / 1000);
            }
        });
    }
}
