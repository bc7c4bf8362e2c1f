/*
 * Tests TV-side casting with the screen SDK under the television qualifier. The launched activity
 * becomes SessionManager's current activity. A cast video restarts it through a new intent, which
 * passes the video to the engine. A launch without the launcher category is marked as
 * Belsario-initiated. _setBelsarioVideoAdapters installs adapters that turn remote commands into
 * bridge calls and report the status the engine sets. The recorder is cleared before each test and
 * the engine side is ended after it.
 */
package com.valdano.base;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import enginestub.EngineRecorder;
import testsupport.AppStart;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.adapter.VZBBaseAdapter;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.session.SessionManager;

/** Casting on a TV (screen SDK), from the app's start in TV ui mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class CastingTvTest
{
	private ApplicationActivity activity;

	@Before
	public void clear()
	{
		EngineRecorder.clear();
	}

	@After
	public void end()
	{
		EngineSide.end(activity);
	}

	@Test
	public void castReceivedStartsTheAppActivityWhichHandsTheVideoToTheEngine() throws Exception
	{
		activity = AppStart.launch();
		assertEquals(activity, SessionManager.getInstance().getCurrentActivity());
		assertEquals(0, ((String[]) EngineSide.call(EngineSide.bridge(activity, 20), "_GetCastTargets")).length);

		VideoInfo video = new VideoInfo("G9");
		video.setCustomStreamInfo(new JSONObject().put("isPreview", false).put("adobeToken", "tok").put("lander", "home"));
		// VideoInfo equality and hashing depend only on the guid, since a copy with another title,
		// URL and flag is found in the set.
		assertTrue(new java.util.HashSet<VideoInfo>(List.of(video)).contains(new VideoInfo("G9", "Other", "http://other", true)));
		SessionManager.getInstance().onVideoCast(video, 3000);

		Intent cast = shadowOf(activity).getNextStartedActivity();
		assertEquals(ApplicationActivity.class.getName(), cast.getComponent().getClassName());
		// Replays what the system runs when an intent reaches a running activity. The native call
		// follows, carrying the guid, the 3000 ms position and the adobeToken, isPreview and
		// lander taken from the custom stream info.
		getInstrumentation().callActivityOnPause(activity);
		getInstrumentation().callActivityOnNewIntent(activity, cast);
		getInstrumentation().callActivityOnResume(activity);
		assertTrue(EngineRecorder.calls().contains("ApplicationActivity.nativeBelsarioScreenRequested(G9, 3000, tok, false, home)"));
	}

	@Test
	public void launchWithoutLinkOrLauncherCategoryExpectsADeepLink()
	{
		Intent started = AppStart.launcherIntent();
		started.removeCategory(Intent.CATEGORY_LAUNCHER);
		activity = AppStart.launch(started);

		// The launch is flagged on the intent itself, and the engine is told to expect a deep
		// link.
		assertTrue(activity.getIntent().getBooleanExtra(BelsarioVideoAdapter.BelsarioInitiatedBootKey, false));
		assertTrue(EngineRecorder.calls().contains("ApplicationActivity.nativeExpectDeepLink()"));
	}

	@Test
	public void adaptersCarryCommandsToTheEngineAndReportWhatItTold() throws Exception
	{
		activity = AppStart.launch();
		BelsarioBridge bridge = EngineSide.bridge(activity, 21);
		EngineSide.call(activity, "_setBelsarioVideoAdapters", "G5", "http://img/G5", false);
		assertEquals("G5", SessionManager.getInstance().getSelectedVideo().getGUID());

		VZBBaseAdapter chain = Belsario.getInstance().getBaseAdapter();
		// Each command becomes its bridge call (seek keeps its 4200 ms), and a key event with
		// KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE (85) also reaches CYITextureView.
		chain.play();
		chain.pause();
		chain.seek(4200);
		chain.stop();
		AppStart.idle();
		List<String> calls = EngineRecorder.calls();
		assertTrue(calls.toString(), calls.containsAll(List.of("BelsarioBridge.nativeResumeScreenVideo(21)",
				"BelsarioBridge.nativePauseScreenVideo(21)", "BelsarioBridge.nativeSeekScreenVideo(21, 4200)",
				"BelsarioBridge.nativeStopScreenVideo(21)")));
		assertTrue(calls.toString(), calls.toString().contains("CYITextureView.nativeOnKeyEvent(85, "));
		// A key posted from another thread before the remote adapter lets its activity go is dropped.
		EngineRecorder.clear();
		// A pause from another thread only posts its key. Removing the remote adapter before the
		// looper runs drops it, and the adapter is then set up again for the rest of the test.
		Thread control = new Thread(chain::pause);
		control.start();
		control.join();
		Belsario.getInstance().removePhysicalRemoteAdapter();
		AppStart.idle();
		Belsario.getInstance().initPhysicalRemoteAdapter();
		assertFalse(EngineRecorder.calls().toString().contains("nativeOnKeyEvent(85, "));

		// Playback status 2 reads back as PLAYING, and progress and duration come back unchanged.
		EngineSide.call(bridge, "_setVideoPlaybackStatus", 2, 0);
		EngineSide.call(bridge, "_setVideoProgress", 1000);
		EngineSide.call(bridge, "_setVideoDuration", 9000);
		VideoStatus status = chain.getVideoStatus();
		assertEquals(PlaybackStatus.PLAYING, status.mPlaybackStatus);
		assertEquals(1000, status.mPosition);
		assertEquals(9000, status.mDuration);

		// During an ad break, the video reports PAUSED_BY_AD and the ad status carries the values
		// the engine set. Ending the break restores PLAYING.
		EngineSide.call(bridge, "_onAdBreakStarted");
		EngineSide.call(bridge, "_onAdStarted");
		EngineSide.call(bridge, "_setAdDuration", 15000);
		EngineSide.call(bridge, "_setAdBreakProgress", 2000);
		assertEquals(PlaybackStatus.PAUSED_BY_AD, chain.getVideoStatus().mPlaybackStatus);
		AdStatus ad = chain.getAdStatus();
		assertTrue(ad.mInAdBreak && ad.mAdPlaying);
		assertEquals(15000, ad.mDuration);
		assertEquals(2000, ad.mPosition);
		EngineSide.call(bridge, "_onAdBreakEnded");
		assertEquals(PlaybackStatus.PLAYING, chain.getVideoStatus().mPlaybackStatus);
		assertFalse(chain.getAdStatus().mInAdBreak);

		// Once the adapters are removed, commands reach no bridge, and both the video status and
		// the selected video are null.
		EngineSide.call(activity, "_removeBelsarioVideoAdapters");
		EngineRecorder.clear();
		chain = Belsario.getInstance().getBaseAdapter();
		chain.play();
		AppStart.idle();
		assertFalse(EngineRecorder.calls().toString().contains("BelsarioBridge"));
		assertNull(chain.getVideoStatus());
		assertNull(SessionManager.getInstance().getSelectedVideo());
	}
}
