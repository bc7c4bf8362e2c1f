/*
 * Runs AdobeTvsdkPlayer as the engine would. Each test launches the app, builds the player through
 * reflection with native pointer 7, and calls its engine entry points by name. Playlists come from
 * StreamServer, and Robolectric's main looper is idled or advanced so the player's posted work and
 * playback clock run. Results are read from two sides: the native callbacks captured by
 * EngineRecorder, filtered through engine(), and the player's private fields such as m_MediaPlayer
 * and m_Heartbeat. setUp clears the recorder after setup, and tearDown stops the player so no item
 * carries into the next test.
 */
package tv.milevex.tvsdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerStatus;

import androidx.test.platform.app.InstrumentationRegistry;

import enginestub.EngineRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.AppStart;
import tv.milevex.tvsdk.StreamServer;
import tv.milevex.youiengine.CYIActivity;
import tv.milevex.youiengine.EngineRun;

/** The TVSDK player's jobs from the app's start, driven as the engine drives it, on the stream descriptions of StreamServer. */
@RunWith(RobolectricTestRunner.class)
public class AdobeTvsdkPlayerTest
{
    private static final String[] NO_TAGS = new String[0];
    private CYIActivity activity;
    private AdobeTvsdkPlayer player;

    @Before
    public void setUp() throws Exception
    {
        // The app starts; its engine creates the player, as it does through JNI.
        activity = AppStart.launch();
        // The engine's frame loop sleeps through SystemClock, which under Robolectric moves the clock
        // from the engine thread; it is stopped, as onStop stops it, so that playback time moves
        // only as the test moves it.
        activity.resetUpdateTimer();
        // The 7 passed here is the pointer that engine() expects right after the method name.
        player = AdobeTvsdkPlayer.class.getConstructor(CYIActivity.class, long.class).newInstance(activity, 7L);
        AppStart.idle();
        // Engine defaults for the static ad policy; no forgiveness window (it counts wall-clock seconds).
        call("_setupAdPolicy", false, false, false, false, 0, -1);
        // Clearing here keeps calls made during start and setup out of every engine() list.
        EngineRecorder.clear();
    }

    @After
    public void tearDown() throws Exception
    {
        // Stopping after every test ends the current item, and idling runs whatever the stop
        // posted.
        call("_stop");
        ShadowLooper.idleMainLooper();
    }

    /** Calls an engine-called method, whatever its access, as the engine does. */
    private Object call(String name, Object... args) throws Exception
    {
        return EngineRun.call(player, name, args);
    }

    private static Object field(Object owner, String name) throws Exception
    {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private MediaPlayer mediaPlayer() throws Exception
    {
        // m_MediaPlayer is null after _cleanup, which stopsAndCleansUp checks.
        return (MediaPlayer) field(player, "m_MediaPlayer");
    }

    /** The engine calls of one native method, arguments after the player pointer. */
    private static List<String> engine(String method)
    {
        // A recorded call such as AdobeTvsdkPlayer.nativeOnPlayerStateChanged(7, false, 1) loses
        // the prefix and the closing parenthesis, leaving ", false, 1". Dropping the leading comma
        // then gives "false, 1".
        List<String> calls = new ArrayList<String>();
        String prefix = "AdobeTvsdkPlayer." + method + "(7";
        for (String call : EngineRecorder.calls())
        {
            if (call.startsWith(prefix))
            {
                call = call.substring(prefix.length(), call.length() - 1);
                calls.add(call.startsWith(", ") ? call.substring(2) : call);
            }
        }
        return calls;
    }

    private void prepare(String name, String playlist, String... tags) throws Exception
    {
        // The player gets StreamServer's URL for name, and tags are the stream tags to subscribe
        // to, as sendsStreamTagsToTheEngine shows.
        call("_prepareVideo", StreamServer.serve(name, playlist), 0, "", name, tags);
        // Idling lets the load and its callbacks finish before the test checks them.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Plays on for ms of the player's clock (the app's own update loop moves that clock on too, so
     * times are checked from below).
     */
    private static void play(long ms)
    {
        // Advances Robolectric's clock by ms, running every main-looper task that falls due.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Lets the player's 500 ms update timer read the player. */
    private static void poll() throws InterruptedException
    {
        // Sleeps in real time for one timer period plus 100 ms, then idles so the timer's posted
        // work runs.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loadsPreparesAndPlaysContent() throws Exception
    {
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        // The states run from the load to playing; only the last is reported with the flag true.
        assertEquals(Arrays.asList("false, 1", "false, 2", "false, 11", "false, 3", "false, 12", "true, 7"), engine("nativeOnPlayerStateChanged"));
        // Twelve ten-second segments give 120000 ms.
        assertEquals(120000L, call("_getVideoDuration"));
        assertTrue(isShownIn(activity.getMainLayout(), mediaPlayer().getView()));
        play(10000);
        poll();
        long time = (Long) call("_getCurrentTime");
        // The lower bound leaves 250 ms of slack below the 10 s played.
        assertTrue("current time " + time, time >= 9750 && time < 120000);
        assertEquals(Arrays.asList(0, 120), toList((int[]) call("_getSeekableRange")));
    }

    @Test
    public void badUrlsAndLoadErrorsReachTheEngine() throws Exception
    {
        // An HTML body served with status 200 supplies the third failure case.
        String url = StreamServer.serve("page.html", "<html></html>");
        call("_prepareVideo", "not a url", 0, "", "x", NO_TAGS);
        call("_prepareVideo", url.replace("page.html", "missing.m3u8"), 0, "", "x", NO_TAGS);
        ShadowLooper.idleMainLooper();
        call("_prepareVideo", url, 0, "", "x", NO_TAGS);
        ShadowLooper.idleMainLooper();
        // Errors arrive in the order of the three prepares: a malformed URL, a 404 from
        // StreamServer, then the HTML page.
        assertEquals(Arrays.asList("[101000] URL error", "[404] PLAYLIST_LOAD_FAILED", "[0] "), engine("nativeOnPlayerError"));
        // Each error resets the player, so the next item plays.
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        assertEquals(MediaPlayerStatus.PLAYING, mediaPlayer().getStatus());
    }

    @Test
    public void pausesAndResumes() throws Exception
    {
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        play(2000);
        call("_pauseVideo");
        ShadowLooper.idleMainLooper();
        long paused = mediaPlayer().getLocalTime();
        play(5000);
        // Five seconds of clock pass, yet the pause holds the local time.
        assertEquals(paused, mediaPlayer().getLocalTime());
        call("_playVideo");
        ShadowLooper.idleMainLooper();
        List<String> states = engine("nativeOnPlayerStateChanged");
        // Only the last two states belong to the resume.
        assertEquals(Arrays.asList("false, 8", "true, 7"), states.subList(states.size() - 2, states.size()));
    }

    @Test
    public void seeksAndReportsTimeAndRange() throws Exception
    {
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        play(1000);
        call("_seek", 90000L);
        ShadowLooper.idleMainLooper();
        List<String> seeks = engine("nativeOnSeekEvent");
        assertEquals(2, seeks.size());
        // The seek reports a start event and an end event, both ending in the 90000 ms target.
        assertTrue(seeks.get(0), seeks.get(0).startsWith("true, ") && seeks.get(0).endsWith(", 90000"));
        assertTrue(seeks.get(1), seeks.get(1).startsWith("false, ") && seeks.get(1).endsWith(", 90000"));
        assertTrue(engine("nativeOnPlayerStateChanged").containsAll(Arrays.asList("false, 9", "false, 10")));
        play(2000);
        poll();
        long time = (Long) call("_getCurrentTime");
        // 90000 plus the 2000 played, less 250 ms of slack, gives 91750.
        assertTrue("current time " + time, time >= 91750 && time < 120000);
        assertEquals(Arrays.asList(0, 120), toList((int[]) call("_getSeekableRange")));
        // Without ads, the total in seconds is the content's 120.
        assertEquals(120L, call("_getTotalDuration"));
    }

    @Test
    public void stopsAndCleansUp() throws Exception
    {
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        View video = mediaPlayer().getView();
        call("_stop");
        ShadowLooper.idleMainLooper();
        assertEquals("false, 0", last(engine("nativeOnPlayerStateChanged")));
        // Stop removes the video view from the layout.
        assertEquals(null, video.getParent());

        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        call("_cleanup");
        ShadowLooper.idleMainLooper();
        // Cleanup drops the media player itself, so the calls below must cope with its absence.
        assertEquals(null, mediaPlayer());
        // Without _stop, the activity's pause and resume and late engine calls leave the player alone.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        call("_playVideo");
        call("_pauseVideo");
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void placesTheVideoInTheRequestedRectangle() throws Exception
    {
        call("_setVideoRectangle", 0, 0, 1000, 1000);
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        // The first variant is 640x480: fitted, 1000x750 centred.
        assertEquals(Arrays.asList("480, 640"), engine("nativeOnVideoSizeChanged"));
        // 640x480 scaled to the 1000 width is 1000x750, centred by a top margin of (1000 - 750) /
        // 2 = 125.
        assertLayout(mediaPlayer().getView(), 0, 125, 1000, 750);
        call("_setVideoScalingPolicy", 1);
        call("_setVideoRectangle", 10, 20, 300, 400);
        // With scaling policy 1, the view takes the rectangle exactly, with no fitting.
        assertLayout(mediaPlayer().getView(), 10, 20, 300, 400);
    }

    private static void assertLayout(View view, int x, int y, int w, int h)
    {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(x, y, w, h), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
    }

    @Test
    public void mutesAndRestoresTheVolume() throws Exception
    {
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        call("_mute", true);
        assertEquals(true, call("_isMuted"));
        // The player's volume field runs from 0 to 100, so 0.5f reads back as 50 and 0.7f as 70.
        assertEquals(0, field(mediaPlayer(), "volume"));
        call("_mute", false);
        assertEquals(false, call("_isMuted"));
        assertEquals(100, field(mediaPlayer(), "volume"));
        call("_setVolume", 0.5f);
        call("_mute", true);
        call("_mute", false);
        // Unmuting restores the last level set, not the full 100.
        assertEquals(50, field(mediaPlayer(), "volume"));
        // A level set while muted stays silent until unmuted.
        call("_mute", true);
        call("_setVolume", 0.7f);
        assertEquals(0, field(mediaPlayer(), "volume"));
        call("_mute", false);
        assertEquals(70, field(mediaPlayer(), "volume"));
    }

    @Test
    public void listsAndSelectsAudioTracks() throws Exception
    {
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        // The two audio renditions come from the playlist's two audio EXT-X-MEDIA lines, with
        // index 0, the default, active.
        assertEquals(Arrays.asList("[2], [2], 0"), engine("nativeUpdateAudioTracks"));
        call("_selectAudioTrack", 1);
        assertEquals(Arrays.asList("1"), engine("nativeActiveAudioTrackId"));
        // Index 1 is the second listed rendition, Spanish.
        assertEquals("Spanish", mediaPlayer().getCurrentItem().getSelectedAudioTrack().getName());
    }

    @Test
    public void showsCaptionsInTheirStyle() throws Exception
    {
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        assertTrue(engine("nativeOnClosedCaptionsAvailability").contains("true"));
        assertTrue(engine("nativeUpdateClosedCaptionsTracks").contains("[1], [1], [1], [1], 0, true"));
        // Monospaced without serifs, large, outline, yellow on black at half opacity.
        call("_setCCTextStyle", 2, 2, 3, 5, 1, 1, 1, 100, 50, 50);
        // The style is held back until captions are enabled, then applied with them.
        assertEquals(null, field(mediaPlayer(), "ccStyle"));
        call("_setClosedCaptionEnabled", true);
        assertEquals(MediaPlayer.Visibility.VISIBLE, mediaPlayer().getCCVisibility());
        assertEquals("MONOSPACED_WITHOUT_SERIFS LARGE UNIFORM font 0xffff00/100 background 0x000000/50 fill 0x000000/50 edge 0x000000",
                field(mediaPlayer(), "ccStyle").toString());
        call("_setClosedCaptionEnabled", false);
        assertEquals(MediaPlayer.Visibility.INVISIBLE, mediaPlayer().getCCVisibility());
    }

    @Test
    public void bufferAndBitRateSettingsShowInQoS() throws Exception
    {
        call("_setupBufferingParameters", 2000, 10000);
        call("_setupAbrParameters", 500000, 3000000, 3000000, 3);
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        AdobeTvsdkPlayer.QoSMetrics qos = (AdobeTvsdkPlayer.QoSMetrics) call("_getQoSMetrics");
        // The average bit rate is the higher variant's 2500000, and the 10000 ms play buffer shows
        // as 10 s.
        assertEquals(2500000, qos.nAverageBitRatePerSec);
        assertEquals(10, qos.nBufferLengthSecs);
        assertEquals(2, qos.nProfileChangeCount);

        // A play buffer longer than the item gives the short-item buffer, also after _stop.
        call("_stop");
        call("_setupBufferingParameters", 2000, 200000);
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        assertEquals(6, ((AdobeTvsdkPlayer.QoSMetrics) call("_getQoSMetrics")).nBufferLengthSecs);
    }

    @Test
    public void playsAdBreaksFromTheContentCues() throws Exception
    {
        call("_setupAuditude", 123L, "media", "ads.example", "agent", "", false, false);
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        assertEquals(Arrays.asList(""), engine("nativeAdResolutionCompleted"));
        // Two breaks are placed on the 120 s of content.
        assertEquals(Arrays.asList("[2], [2], 120"), engine("nativeUpdateAdBreaks"));
        // 165 s is the 120 s of content plus the 30 s and 15 s breaks.
        assertEquals(165L, call("_getTotalDuration"));
        // 21 s of play reaches the first cue at 20 s.
        play(21000);
        assertEquals("1, 2, 20, 30", engine("nativeAdBreakStarted").get(0));
        // Another 30 s covers the whole 30 s break.
        play(30000);
        assertEquals(Arrays.asList("1", "2"), engine("nativeAdStarted").subList(0, 2));
        assertEquals(Arrays.asList("1", "2"), engine("nativeAdCompleted").subList(0, 2));
        assertEquals("1", engine("nativeAdBreakCompleted").get(0));
        // Progress runs on through the break: the second ad's counts on from the first's 15 s.
        assertTrue(engine("nativeAdBreakProgress").stream().anyMatch(ms -> Integer.parseInt(ms) > 15000));
    }

    @Test
    public void adPolicyDecidesWhatPlays() throws Exception
    {
        // Pre-roll off, seek in breaks allowed, watched breaks removed, 15 s trap.
        call("_setupAdPolicy", false, true, true, true, 15, -1);
        call("_setupAuditude", 123L, "media", "ads.example", "agent", "", false, false);
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        // 52 s of play covers the first break, from 20 s to 50 s.
        play(52000);
        assertEquals(Arrays.asList("1"), engine("nativeAdBreakCompleted"));
        // Seeking back to 10 s and playing 15 s passes 20 s again, and the removed break does not
        // start a second time.
        call("_seek", 10000L);
        play(15000);
        assertEquals("a watched break is gone", 1, engine("nativeAdBreakStarted").size());
        // A seek to 10 s after the break at 60 s (15 s long) is within the trap: the break plays first.
        call("_seek", 70000L);
        ShadowLooper.idleMainLooper();
        // The seek is redirected to the break's start at 60000 ms.
        assertTrue(last(engine("nativeOnSeekEvent")).endsWith(", 60000"));
        play(16000);
        assertEquals("1, 1, 60, 15", last(engine("nativeAdBreakStarted")));
        assertEquals(2, engine("nativeAdBreakCompleted").size());
        // After the break, play goes on from the 70 s that was asked for.
        assertTrue(mediaPlayer().getLocalTime() >= 70000);
    }

    @Test
    public void playsLiveFromTheLivePointWithItsCues() throws Exception
    {
        call("_setupAuditude", 123L, "media", "ads.example", "agent", "", false, false);
        prepare("live.m3u8", StreamServer.LIVE, NO_TAGS);
        // A live item reports this fixed duration rather than its 60 s window.
        assertEquals(604800000L, call("_getVideoDuration"));
        poll();
        long time = (Long) call("_getCurrentTime");
        // The live point is 42 s in, and the upper bound stays below the next cue at 48 s.
        assertTrue("live point " + time, time >= 42000 && time < 48000);
        // The live pre-roll is skipped, the cue behind the live point is not placed, the one at 48 s plays.
        play(7000);
        // Seven seconds from about 42 s reach the cue at 48 s, whose break lasts 20 s.
        assertEquals(Arrays.asList("1, 2, 48, 20"), engine("nativeAdBreakStarted"));
        // Seeking, here to the live point, is refused during the break.
        call("_seekToLivePoint");
        ShadowLooper.idleMainLooper();
        // No seek event, not even a start, reaches the engine.
        assertTrue(engine("nativeOnSeekEvent").isEmpty());
    }

    @Test
    public void sendsStreamTagsToTheEngine() throws Exception
    {
        prepare("vod.m3u8", StreamServer.VOD, "#EXT-X-PROGRAM");
        // The SCTE35 tag follows four ten-second segments, so it is reported at 40 s.
        assertEquals(Arrays.asList("40, /DAlAAAAAAAAAP/wFAUAAAABf+/+AAAAAH4AUmXAAAAAAAA="), engine("nativeSaveSCTE35Message"));
        // Only the subscribed #EXT-X-PROGRAM tag reaches this callback, with its attributes as
        // text.
        assertEquals(Arrays.asList("#EXT-X-PROGRAM, ID=42,TITLE=Second half,, 40"), engine("nativeOnSubscribedTagReceived"));
    }

    @Test
    public void tracksHeartbeatSessionsWithTheirVariables() throws Exception
    {
        call("_setAnalyticsVariables", "https://hb.example", "job", "publisher", "player", "channel");
        // An item that fails to load leaves its session open; the next item's variables, set before
        // it is prepared, still reach the next session.
        String url = StreamServer.serve("vod.m3u8", StreamServer.VOD);
        call("_prepareVideo", url.replace("vod.m3u8", "missing.m3u8"), 0, "", "x", NO_TAGS);
        ShadowLooper.idleMainLooper();
        // Both variable sets are given after the failed load and before the next prepare.
        call("_setMediaHeartbeatVariables", "Show", "m1", 120);
        call("_setVideoHeartbeatVariables", new String[] { "a.media.show", "custom" }, new String[] { "Show", "x" });
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        play(2000);
        poll();
        call("_getCurrentTime");
        List<String> session = heartbeat();
        // The a.media.show pair lands in the standard content metadata, and the custom pair in the
        // custom map.
        assertTrue(session.get(0), session.get(0).startsWith("SessionStart@0.0 {name=Show, id=m1, length=120.0, streamType=vod, "
                + "media_standard_content_metadata={a.media.show=Show}} {custom=x}"));
        assertTrue(session.toString(), session.contains("Play@0.0") && session.stream().anyMatch(call -> call.startsWith("ChapterStart@")));
        assertTrue(session.toString(), session.stream().anyMatch(call -> call.startsWith("BitrateChange@0.0 {bitrate=")));
        call("_stop");
        // Stopping ends the session: Complete comes, then SessionEnd as the last tracked call.
        assertTrue(session.toString(), last(session).startsWith("SessionEnd@") && session.get(session.size() - 2).startsWith("Complete@"));
        // The next item's session starts at its own playhead.
        call("_setMediaHeartbeatVariables", "Next", "m2", 120);
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        // The new session opens with the new name at playhead 0.0.
        assertTrue(heartbeat().toString(), heartbeat().get(0).startsWith("SessionStart@0.0 {name=Next"));
    }

    @SuppressWarnings("unchecked")
    private List<String> heartbeat() throws Exception
    {
        // Reads m_Heartbeat's list of tracked calls, each written as name@playhead followed by its
        // data.
        return (List<String>) field(field(player, "m_Heartbeat"), "tracked");
    }

    @Test
    public void releasesAndRestoresTheSurfaceWithTheActivity() throws Exception
    {
        prepare("vod.m3u8", StreamServer.VOD, NO_TAGS);
        View video = mediaPlayer().getView();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // Pausing the activity detaches the video view.
        assertEquals(null, video.getParent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertTrue(isShownIn(activity.getMainLayout(), video));
        // Resuming puts the same view back, and playback continues.
        assertEquals(MediaPlayerStatus.PLAYING, mediaPlayer().getStatus());
    }

    private static String last(List<String> list)
    {
        return list.get(list.size() - 1);
    }

    private static boolean isShownIn(View layout, View view)
    {
        // Walks up from the view's parent. A parent that is not a View, such as a window's root,
        // ends the walk without a match.
        for (Object parent = view.getParent(); parent != null; parent = ((View) parent).getParent())
        {
            if (parent == layout)
            {
                return true;
            }
            if (!(parent instanceof View))
            {
                return false;
            }
        }
        return false;
    }

    private static List<Integer> toList(int[] values)
    {
        List<Integer> list = new ArrayList<Integer>();
        for (int value : values)
        {
            list.add(value);
        }
        return list;
    }
}
