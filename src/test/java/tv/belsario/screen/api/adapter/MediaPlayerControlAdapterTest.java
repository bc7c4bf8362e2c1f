/*
 * Registers a MediaPlayerControlAdapter around a recording player with the Belsario singleton and
 * drives it through the base adapter chain. play, seek and pause must reach the player, and
 * getVideoStatus must report the state, position and duration it reads from the player. The
 * adapter is removed in finally because the singleton keeps its adapters after the test ends.
 */
package tv.belsario.screen.api.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.MediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoStatus;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerControlAdapterTest {

    /** An Android player control that keeps what it is told. */
    static class Player implements MediaController.MediaPlayerControl {
        /**
         * The fields record the last commands, so the test can read them and set the duration by
         * hand.
         */
        boolean playing;
        int position;
        int duration;

        public void start() { playing = true; }
        public void pause() { playing = false; }
        public int getDuration() { return duration; }
        public int getCurrentPosition() { return position; }
        public void seekTo(int pos) { position = pos; }
        public boolean isPlaying() { return playing; }
        public int getBufferPercentage() { return 0; }
        public boolean canPause() { return true; }
        public boolean canSeekBackward() { return true; }
        public boolean canSeekForward() { return true; }
        public int getAudioSessionId() { return 0; }
    }

    @Test
    public void commandsThroughTheChainDriveThePlayerAndStatusKeepsLastKnownTimes() {
        Player player = new Player();
        MediaPlayerControlAdapter adapter = new MediaPlayerControlAdapter(player);
        Belsario.getInstance().addAdapter(adapter);
        try {
            VZBBaseAdapter chain = Belsario.getInstance().getBaseAdapter();

            // Before any command, the status is paused with position -1.
            VideoStatus status = chain.getVideoStatus();
            assertEquals(PlaybackStatus.PAUSED_BY_UNKNOWN, status.mPlaybackStatus);
            assertEquals(-1, status.mPosition);

            chain.play();
            assertTrue(player.playing);
            chain.seek(12000);
            // The duration is set after the seek, so the 60000 below shows that the status reads
            // it when queried.
            player.duration = 60000;
            status = chain.getVideoStatus();
            assertEquals(PlaybackStatus.PLAYING, status.mPlaybackStatus);
            assertEquals(12000, status.mPosition);
            assertEquals(60000, status.mDuration);

            chain.pause();
            assertFalse(player.playing);
            status = chain.getVideoStatus();
            // After the pause, position 12000 and duration 60000 are still reported.
            assertEquals(PlaybackStatus.PAUSED_BY_UNKNOWN, status.mPlaybackStatus);
            assertEquals(12000, status.mPosition);
            assertEquals(60000, status.mDuration);
        } finally {
            Belsario.getInstance().removeAdapter(adapter);
        }
    }
}
