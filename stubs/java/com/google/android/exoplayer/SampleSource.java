/* Stand-in for ExoPlayer r1's SampleSource (not served): the media a renderer reads, here its tracks, timing and text data, no decoded samples. */
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * readData returns a whole track here, while ExoPlayer reads samples one at a time.
 */
public interface SampleSource
{
    /** Loads what the source needs to know its tracks; called once or more, on the player's loading thread. */
    void prepare(long positionUs) throws IOException;

    int getTrackCount();

    MediaFormat getFormat(int track);

    /** TrackRenderer.UNKNOWN_TIME_US when not known. */
    long getDurationUs();

    /** Called as playback goes on while the track is enabled. */
    void continueBuffering(int track, long positionUs);

    /** The whole data of a text track, loaded at prepare; null for tracks with no such data. */
    byte[] readData(int track) throws IOException;
}
