/* Stand-in for ExoPlayer r1's ExoPlayer (not served): the player interface, its factory, listener and constants. */
package com.google.android.exoplayer;

/**
 * A player of the track renderers it is prepared with. {@link Factory#newInstance} makes the
 * stand-in, a small state machine that moves through the playback states and tells its listeners.
 */
public interface ExoPlayer
{
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** A track index that disables the renderer; the default track is the first. */
    int TRACK_DISABLED = -1;
    int TRACK_DEFAULT = 0;

    /** A time that is not known. */
    long UNKNOWN_TIME = -1;

    final class Factory
    {
        private Factory()
        {
        }

        /** Makes a player of rendererCount renderers; listeners are told on the calling thread's looper. */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs)
        {
            return new ExoPlayerImpl(rendererCount, minBufferMs, minRebufferMs);
        }
    }

    interface Listener
    {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** Something that takes messages sent through the player. */
    interface ExoPlayerComponent
    {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    int getTrackCount(int rendererIndex);

    MediaFormat getTrackFormat(int rendererIndex, int trackIndex);

    void setSelectedTrack(int rendererIndex, int trackIndex);

    int getSelectedTrack(int rendererIndex);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    void stop();

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();
}
