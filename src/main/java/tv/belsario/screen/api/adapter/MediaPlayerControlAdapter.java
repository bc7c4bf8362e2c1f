/*
 * Drives an Android MediaPlayerControl from the adapter chain: play, pause and seek go straight to
 * the player and are not passed to the base adapter, while other calls still fall through
 * VZBAdapter to the base.
 */
package tv.belsario.screen.api.adapter;

import android.widget.MediaController;

import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoStatus;

public class MediaPlayerControlAdapter extends VZBAdapter {

    protected MediaController.MediaPlayerControl mediaPlayerControl;

    // Last known positive position/duration, reported when the player
    // gives none
    protected int cachedPosition = -1;
    protected int cachedDuration = -1;

    public MediaPlayerControlAdapter(MediaController.MediaPlayerControl mediaPlayerControl) {
        this.mediaPlayerControl = mediaPlayerControl;
    }

    @Override
    public void play() {
        mediaPlayerControl.start();
    }

    @Override
    public void pause() {
        mediaPlayerControl.pause();
    }

    @Override
    public void seek(int value) {
        mediaPlayerControl.seekTo(value);
    }

    @Override
    public VideoStatus getVideoStatus() {

        VideoStatus vStat = new VideoStatus();

        // Need these to be default for when the player is stopped
        vStat.mDuration = -1;
        vStat.mPosition = -1;

        if (mediaPlayerControl.isPlaying()) {
            vStat.mPlaybackStatus = PlaybackStatus.PLAYING;
            vStat.mDuration = mediaPlayerControl.getDuration();
            vStat.mPosition = mediaPlayerControl.getCurrentPosition();
        }
        else {
            vStat.mPlaybackStatus = PlaybackStatus.PAUSED_BY_UNKNOWN;
        }

        // Example: playing at 5000 of 60000 caches both values; once paused, both start at -1 and
        // are replaced by 60000 and 5000. Before any positive reading the cache is -1, and a
        // reading of exactly 0 also counts as none and is replaced.
        if (vStat.mDuration > 0) {
            cachedDuration = vStat.mDuration;
        }
        else {
            vStat.mDuration = cachedDuration;
        }

        if (vStat.mPosition > 0) {
            cachedPosition = vStat.mPosition;
        }
        else {
            vStat.mPosition = cachedPosition;
        }

        return vStat;
    }

}
