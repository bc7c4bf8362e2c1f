/* Stand-in for ExoPlayer r1's TrackRenderer (not served): renders the tracks of its sample sources that it handles. */
package com.google.android.exoplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent
{
    public static final long UNKNOWN_TIME_US = -1;

    private final SampleSource[] sources;
    private final List<SampleSource> trackSources = new ArrayList<SampleSource>();
    private final List<Integer> sourceTracks = new ArrayList<Integer>();
    private int enabledTrack = ExoPlayer.TRACK_DISABLED;

    protected TrackRenderer(SampleSource... sources)
    {
        this.sources = sources;
    }

    /** Whether this renderer plays a track of this format. */
    protected abstract boolean handlesTrack(MediaFormat format);

    /** Prepares the sources and lists the tracks this renderer handles. */
    final synchronized void prepare(long positionUs) throws IOException
    {
        trackSources.clear();
        sourceTracks.clear();
        for (SampleSource source : sources)
        {
            source.prepare(positionUs);
            for (int i = 0; i < source.getTrackCount(); i++)
            {
                if (handlesTrack(source.getFormat(i)))
                {
                    trackSources.add(source);
                    sourceTracks.add(i);
                }
            }
        }
        onPrepared();
    }

    protected final synchronized int getTrackCount()
    {
        return trackSources.size();
    }

    protected final synchronized MediaFormat getFormat(int track)
    {
        return trackSources.get(track).getFormat(sourceTracks.get(track));
    }

    final synchronized long getDurationUs()
    {
        long durationUs = UNKNOWN_TIME_US;
        for (SampleSource source : sources)
        {
            durationUs = Math.max(durationUs, source.getDurationUs());
        }
        return durationUs;
    }

    final synchronized void enable(int track, long positionUs)
    {
        enabledTrack = track;
        onEnabled(track, positionUs);
    }

    final synchronized void disable()
    {
        if (enabledTrack != ExoPlayer.TRACK_DISABLED)
        {
            enabledTrack = ExoPlayer.TRACK_DISABLED;
            onDisabled();
        }
    }

    final synchronized void doSomeWork(long positionUs, long elapsedRealtimeUs)
    {
        if (enabledTrack != ExoPlayer.TRACK_DISABLED)
        {
            trackSources.get(enabledTrack).continueBuffering(sourceTracks.get(enabledTrack), positionUs);
            onWork(enabledTrack, positionUs, elapsedRealtimeUs);
        }
    }

    /** The data of one of this renderer's tracks, from its source. */
    protected final byte[] readData(int track) throws IOException
    {
        return trackSources.get(track).readData(sourceTracks.get(track));
    }

    /** Called on the loading thread once the tracks are known. */
    protected void onPrepared() throws IOException
    {
    }

    protected void onEnabled(int track, long positionUs)
    {
    }

    protected void onDisabled()
    {
    }

    /** Called about every 10 ms of playback while a track is enabled. */
    protected void onWork(int track, long positionUs, long elapsedRealtimeUs)
    {
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException
    {
    }
}
