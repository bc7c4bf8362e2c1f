/*
 * Plays local HLS playlists and a progressive file through CYIExoPlayer as the engine does. Every
 * player call runs on the engine thread through engine(), while the main looper is advanced by
 * AppStart.idle, await and ShadowLooper so that the UI thread builds views and playback time
 * moves. setUp writes the media into a temp directory, launches the app, stops its frame timer and
 * creates the player with pointer 8. Results are read from the native calls EngineRecorder keeps,
 * from the activity's view tree and from the player's getters. prepare clears the recorder and
 * waits for the recorded state 4 before a test goes on.
 */
package tv.milevex.youiengine.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.text.SubtitleLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import enginestub.EngineRecorder;
import testsupport.AppStart;
import tv.milevex.youiengine.CYIActivity;
import tv.milevex.youiengine.CYITextureView;

/** The ExoPlayer player as the engine drives it: created with its pointer and called from the engine thread. */
@RunWith(RobolectricTestRunner.class)
public class CYIExoPlayerTest
{
    private static final long POINTER = 8;
    private static final int HLS = 0;
    private static final int OTHER = 3;
    /**
     * Prefix of a recorded state change for pointer 8; tests append a flag, the state code and the
     * closing parenthesis, as in STATE + "false, 4)".
     */
    private static final String STATE = "CYIExoPlayer.nativeOnPlayerStateChanged(8, ";

    private File dir;
    private CYIActivity activity;
    private CYIExoPlayer player;

    @Before
    public void setUp() throws Exception
    {
        dir = Files.createTempDirectory("media").toFile();
        // A master playlist of two variants, two audio renditions and one subtitle rendition.
        write("master.m3u8", "#EXTM3U\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"English\",LANGUAGE=\"en\",URI=\"audio_en.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"Spanish\",LANGUAGE=\"es\",URI=\"audio_es.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"English\",LANGUAGE=\"en\",URI=\"subs_en.m3u8\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720,AUDIO=\"a\",SUBTITLES=\"s\"\nhigh.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=500000,RESOLUTION=640x360,AUDIO=\"a\",SUBTITLES=\"s\"\nlow.m3u8\n");
        // Each variant plays two segments of 10.0 s and ends, giving the 20000 ms duration
        // asserted in the tests.
        String media = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nseg0.ts\n#EXTINF:10.0,\nseg1.ts\n#EXT-X-ENDLIST\n";
        write("high.m3u8", media);
        write("low.m3u8", media);
        write("subs_en.m3u8", "#EXTM3U\n#EXTINF:10.0,\nsubs0.vtt\n#EXT-X-ENDLIST\n");
        // The subtitle segment is the last load the bandwidth meter times. A 4 MiB note makes any
        // load that ends within the 10 s a prepare is waited for measure above 3.3 Mbit/s, over the
        // 2.5 Mbit/s the higher variant needs, so that variant plays until the cap on any machine.
        write("subs0.vtt", "WEBVTT\n\n00:00.500 --> 00:02.000\nHello there\n\nNOTE " + "x".repeat(4 << 20) + "\n");
        // 1024 NUL characters become 1024 zero bytes in UTF-8.
        write("clip.mp4", new String(new char[1024]));

        activity = AppStart.launch();
        // The engine's frame loop sleeps through SystemClock, which under Robolectric moves the clock
        // from the engine thread at its own pace; it is stopped, as onStop stops it, so that the
        // playback clock moves only as the test moves it.
        activity.resetUpdateTimer();
        EngineRecorder.clear();
        // The player is made on the engine thread, and idle then lets the UI thread run what it
        // posted.
        player = engine(() -> new CYIExoPlayer(activity, POINTER));
        AppStart.idle();
    }

    @After
    public void tearDown()
    {
        // Called directly on the test thread, not through engine().
        player._cleanup();
    }

    @Test
    public void hlsPlaysPausesSeeksAndEnds() throws Exception
    {
        prepare("master.m3u8", HLS);
        // Both state 2 and state 3 are recorded during the prepare that waited for state 4.
        assertTrue(recorded(STATE + "false, 2)") && recorded(STATE + "false, 3)"));
        // The 1280x720 size shows the higher variant was chosen, as the subtitle note in setUp
        // arranges.
        assertTrue(recorded("CYIExoPlayer.nativeOnVideoSizeChanged(8, 1280, 720)"));
        assertEquals(20000, (long) engine(player::_getVideoDuration));

        engine(() -> { player._playVideo(); return null; });
        await(() -> recorded(STATE + "true, 4)"));
        // One second of main looper time: the position paused after it must be at least 1000 ms
        // and under 2000 ms.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        engine(() -> { player._pauseVideo(); return null; });
        AppStart.idle();
        long paused = engine(player::_getCurrentTime);
        assertTrue(paused >= 1000 && paused < 2000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Another second while paused leaves the position exactly where it was.
        assertEquals(paused, (long) engine(player::_getCurrentTime));

        engine(() -> { player._seek(15000); return null; });
        assertEquals(15000, (long) engine(player::_getCurrentTime));

        engine(() -> { player._playVideo(); return null; });
        AppStart.idle();
        // Six seconds from 15000 ms would reach 21000, past the 20000 ms end, so state 5 is
        // recorded and the position stays at 20000.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(recorded(STATE + "true, 5)"));
        assertEquals(20000, (long) engine(player::_getCurrentTime));

        engine(() -> { player._stop(); return null; });
        AppStart.idle();
        assertTrue(recorded(STATE + "true, 1)"));
        // Stopping removes the AbsoluteLayout holder from the main layout.
        assertEquals(0, videoParents());
    }

    @Test
    public void progressivePlaysAndBadUrlsReportErrors() throws Exception
    {
        prepare("clip.mp4", OTHER);
        // A progressive stream's duration is not known, reported as 0.
        assertEquals(0, (long) engine(player::_getVideoDuration));
        // A progressive stream reports a bitrate of -1.
        assertEquals(-1f, engine(player::_getStatistics).fBitrateKbps, 0);

        // Not cleared and not waited for state 4. Each await matches the file name, so the error
        // for missing.mp4 cannot satisfy the check for missing.m3u8.
        prepareOnly("missing.mp4", OTHER);
        await(() -> EngineRecorder.calls().stream().anyMatch(c -> c.startsWith("CYIExoPlayer.nativeOnPlayerError(8, ") && c.contains("missing.mp4")));
        prepareOnly("missing.m3u8", HLS);
        await(() -> EngineRecorder.calls().stream().anyMatch(c -> c.startsWith("CYIExoPlayer.nativeOnPlayerError(8, ") && c.contains("missing.m3u8")));
    }

    @Test
    public void selectsAudioTracksAndShowsCaptions() throws Exception
    {
        prepare("master.m3u8", HLS);
        assertEquals(2, (int) engine(player::_getAudioTrackCount));
        assertEquals("es", engine(() -> player._getAudioTrackLanguage(1)));
        // Index 2 is past the two renditions: its language is "" and selecting it fails, while
        // index 1 is "es".
        assertEquals("", engine(() -> player._getAudioTrackLanguage(2)));
        assertFalse(engine(() -> player._selectAudioTrack(2)));
        assertTrue(engine(() -> player._selectAudioTrack(1)));
        assertEquals(1, (int) engine(player::_getActiveAudioTrack));

        assertEquals(1, (int) engine(player::_getClosedCaptionsTrackCount));
        assertEquals("en", engine(() -> player._getClosedCaptionsTrackLanguage(0)));
        // No captions track is active until one is selected.
        assertEquals(-1, (int) engine(player::_getActiveClosedCaptionsTrack));
        assertTrue(engine(() -> player._selectClosedCaptionsTrack(0)));
        engine(() -> { player._playVideo(); return null; });
        AppStart.idle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The cue runs from 0.5 s to 2.0 s, so one second into playback it is on screen.
        assertEquals("Hello there", captions());

        engine(() -> { player._disableClosedCaptions(); return null; });
        AppStart.idle();
        assertEquals("", captions());
        assertEquals(-1, (int) engine(player::_getActiveClosedCaptionsTrack));
    }

    @Test
    public void mutesPlacesVideoCapsBitrateAndReportsStatistics() throws Exception
    {
        // Muted and placed before the video is prepared.
        engine(() -> { player._mute(true); player._setVideoRectangle(10, 20, 640, 360); return null; });
        prepare("master.m3u8", HLS);
        assertTrue(engine(player::_isMuted));
        // The first child of the holder keeps the rectangle set before prepare: x 10, y 20, width
        // 640.
        AbsoluteLayout.LayoutParams place = (AbsoluteLayout.LayoutParams) videoParent().getChildAt(0).getLayoutParams();
        assertEquals(10, place.x);
        assertEquals(20, place.y);
        assertEquals(640, place.width);

        CYIExoPlayer.Statistics statistics = engine(player::_getStatistics);
        // 2000 kbps is the higher variant's BANDWIDTH of 2000000 divided by 1000.
        assertEquals(2000f, statistics.fDefaultBitrateKbps, 0);
        assertEquals(2000f, statistics.fBitrateKbps, 0);
        assertFalse(statistics.bIsLive);
        assertEquals(2500f, statistics.fMinimumBufferLengthMs, 0);

        // A cap below the lower variant still lets that variant play.
        engine(() -> { player._setMaxBitrate(100000); player._playVideo(); return null; });
        AppStart.idle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The cap of 100000 is below both variants, yet the 500000 one plays at 500 kbps, while
        // the default bitrate stays 2000 and the size becomes 640x360.
        assertEquals(500f, engine(player::_getStatistics).fBitrateKbps, 0);
        assertEquals(2000f, engine(player::_getStatistics).fDefaultBitrateKbps, 0);
        assertTrue(recorded("CYIExoPlayer.nativeOnVideoSizeChanged(8, 640, 360)"));
    }

    @Test
    public void skippedVideoBuffersAreNotCountedAsRenderedFrames()
    {
        // The renderer is built directly, outside any player, with a null handler and listener.
        CYIMediaCodecVideoTrackRenderer renderer = new CYIMediaCodecVideoTrackRenderer(activity, null, MediaCodecSelector.DEFAULT, 1, 0, null, null, -1);
        // In one second's window one buffer is rendered and two are skipped, as after a seek.
        ReflectionHelpers.setField(renderer, "mPreviousFPSUpdateTimeNs", System.nanoTime() + 3600000000000L);
        renderer.processOutputBuffer(0, 0, null, null, new MediaCodec.BufferInfo(), 0, false);
        renderer.processOutputBuffer(0, 0, null, null, new MediaCodec.BufferInfo(), 1, true);
        ReflectionHelpers.setField(renderer, "mPreviousFPSUpdateTimeNs", System.nanoTime() - 1000000000L);
        renderer.processOutputBuffer(0, 0, null, null, new MediaCodec.BufferInfo(), 2, true);
        assertEquals(1, renderer.getCurrentFPS());
    }

    @Test
    public void pausesAndResumesWithTheActivity() throws Exception
    {
        prepare("master.m3u8", HLS);
        // The audio choice and position are set before the pause, so the resume can be checked
        // against them.
        engine(() -> { player._selectAudioTrack(1); player._seek(4000); return null; });
        AppStart.idle();

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        AppStart.idle();
        // Pausing the activity removes the holder, and resuming brings back exactly one, at 4000
        // ms with audio track 1 still active.
        assertEquals(0, videoParents());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        AppStart.idle();
        assertEquals(1, videoParents());
        assertEquals(4000, (long) engine(player::_getCurrentTime));
        assertEquals(1, (int) engine(player::_getActiveAudioTrack));
    }

    @Test
    public void engineCallsBeforeTheUiThreadAndASecondPrepare() throws Exception
    {
        // The engine asks for the position before the UI thread has made the player.
        assertEquals(0, (long) engine(() -> { player._prepareVideo(uri("master.m3u8"), HLS); return player._getCurrentTime(); }));
        // Before this idle the UI thread has not made the player, and the position asked in the
        // same engine task is 0.
        AppStart.idle();
        // Waits for that video, so that none of its loads is still running when the test ends.
        await(() -> recorded(STATE + "false, 4)"));
        // A second prepare without a stop replaces the first video.
        prepare("master.m3u8", HLS);
        // A second prepare without a stop leaves exactly one holder, not two.
        assertEquals(1, videoParents());
    }

    private void prepare(String name, int type) throws Exception
    {
        // Clearing first keeps a state 4 left from an earlier prepare from ending the wait at
        // once.
        EngineRecorder.clear();
        prepareOnly(name, type);
        await(() -> recorded(STATE + "false, 4)"));
    }

    private void prepareOnly(String name, int type) throws Exception
    {
        engine(() -> { player._prepareVideo(uri(name), type); return null; });
        AppStart.idle();
    }

    private String uri(String name)
    {
        // File.toURI gives an absolute file: URI, which is what the player is handed.
        return new File(dir, name).toURI().toString();
    }

    private static boolean recorded(String call)
    {
        return EngineRecorder.calls().contains(call);
    }

    /** The player's view holder in the activity's main layout. */
    private ViewGroup videoParent()
    {
        ViewGroup main = activity.getMainLayout();
        for (int i = 0; i < main.getChildCount(); i++)
        {
            // Returns the first AbsoluteLayout child of the main layout, or null when there is
            // none.
            if (main.getChildAt(i) instanceof AbsoluteLayout)
            {
                return (ViewGroup) main.getChildAt(i);
            }
        }
        return null;
    }

    private int videoParents()
    {
        int count = 0;
        ViewGroup main = activity.getMainLayout();
        for (int i = 0; i < main.getChildCount(); i++)
        {
            // Tests use the count to see 0 after stop or pause and exactly 1 after resume or a
            // second prepare.
            count += main.getChildAt(i) instanceof AbsoluteLayout ? 1 : 0;
        }
        return count;
    }

    private String captions()
    {
        ViewGroup container = (ViewGroup) videoParent().getChildAt(0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++)
        {
            View child = container.getChildAt(i);
            // Joins the text of every child of any SubtitleLayout in the holder's first child;
            // with no cue shown the result is "".
            if (child instanceof SubtitleLayout)
            {
                for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++)
                {
                    text.append(((TextView) ((ViewGroup) child).getChildAt(j)).getText());
                }
            }
        }
        return text.toString();
    }

    /** Runs a call on the engine thread, as the engine calls the player, and waits for it. */
    private static <T> T engine(Callable<T> call) throws Exception
    {
        FutureTask<T> task = new FutureTask<T>(call);
        CYITextureView.processEngineQueue(task);
        // get waits up to 10 s, rethrowing a failure from the engine thread wrapped in an
        // ExecutionException and ending with a TimeoutException if the task never runs.
        return task.get(10, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean() && System.nanoTime() < end)
        {
            // Sleeps so that other threads can post, then runs everything on the main looper. The
            // final assert checks once more, so a condition still false after 10 s fails the test.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void write(String name, String text) throws Exception
    {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
