/* Stand-in for ExoPlayer r1's ExtractorSampleSource (not served): checks that the media can be read and offers a video and an audio track; extracts nothing. */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;

public final class ExtractorSampleSource implements SampleSource
{
    /**
     * Every source offers these same two tracks here, whatever the media. In ExoPlayer, the tracks
     * and formats come from the extractor that reads the container.
     */
    private static final MediaFormat[] TRACKS = {
            new MediaFormat("video/x-unknown", null, MediaFormat.NO_VALUE, MediaFormat.NO_VALUE, MediaFormat.NO_VALUE),
            new MediaFormat("audio/x-unknown", null, MediaFormat.NO_VALUE, MediaFormat.NO_VALUE, MediaFormat.NO_VALUE)};

    private final Uri uri;
    private final DataSource dataSource;
    private boolean prepared;

    /**
     * The allocator and buffer size are ignored here, while in ExoPlayer they bound the samples
     * held in memory.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize)
    {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    /** Opens the media and reads its first bytes. */
    @Override
    public synchronized void prepare(long positionUs) throws IOException
    {
        if (prepared)
        {
            return;
        }
        try
        {
            dataSource.open(uri);
            if (dataSource.read(new byte[188], 0, 188) == -1)
            {
                throw new IOException("No media data: " + uri);
            }
        }
        finally
        {
            dataSource.close();
        }
        prepared = true;
    }

    @Override
    public int getTrackCount()
    {
        return TRACKS.length;
    }

    @Override
    public MediaFormat getFormat(int track)
    {
        return TRACKS[track];
    }

    /** Not known without reading the container. */
    @Override
    public long getDurationUs()
    {
        return TrackRenderer.UNKNOWN_TIME_US;
    }

    @Override
    public void continueBuffering(int track, long positionUs)
    {
    }

    @Override
    public byte[] readData(int track)
    {
        return null;
    }
}
