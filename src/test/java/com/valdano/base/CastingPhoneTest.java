/*
 * Tests phone-side casting through BelsarioBridge. Discovered devices reach the engine as cast
 * targets and cast-state changes. The cast icon opens a device-picking dialog. Smart play either
 * plays on the phone or hands the stream to a connected screen. EngineRecorder stores every native
 * call as a formatted string whose first argument is the bridge id given to EngineSide.bridge, so
 * the asserts compare strings and their order. The recorder is cleared before each test, and after
 * each test the device is reported lost and the engine side is ended, so no test inherits
 * discovery or connection state.
 */
package com.valdano.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import enginestub.EngineRecorder;
import testsupport.AppStart;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.ScreenType;
import tv.belsario.devices.discovery.DeviceDiscovery;
import tv.belsario.devices.model.screen.DeviceInstance;

/** Casting on a phone (remote SDK), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CastingPhoneTest
{
	/**
	 * One device is found and lost across tests; play writes the stream info, metadata and
	 * position it is checked for.
	 */
	private final DeviceInstance screenDevice = new DeviceInstance("Living room", ScreenType.FIRE_TV);

	@Before
	public void clear()
	{
		EngineRecorder.clear();
	}

	private ApplicationActivity activity;

	@After
	public void end()
	{
		// Reported lost even when the test already did so, leaving the discovery list empty for
		// the next test.
		DeviceDiscovery.deviceLost(screenDevice);
		EngineSide.end(activity);
	}

	@Test
	public void castIconStateGoesToTheEngineAndItsClickConnectsThePickedDevice()
	{
		activity = AppStart.launch();
		BelsarioBridge bridge = EngineSide.bridge(activity, 11);
		assertArrayEquals(new String[0], (String[]) EngineSide.call(bridge, "_GetCastTargets"));

		DeviceDiscovery.deviceFound(screenDevice);
		assertArrayEquals(new String[] { "Living room" }, (String[]) EngineSide.call(bridge, "_GetCastTargets"));
		connect(activity);

		List<String> calls = EngineRecorder.calls();
		// States 1, 2 and 3 must all appear (indexOf gives -1 when one is missing) and in that
		// order: found, connecting, connected.
		int found = calls.indexOf("BelsarioBridge.nativeOnBelsarioCastStateChange(11, 1)");
		int connecting = calls.indexOf("BelsarioBridge.nativeOnBelsarioCastStateChange(11, 2)");
		int connected = calls.indexOf("BelsarioBridge.nativeOnBelsarioCastStateChange(11, 3)");
		assertTrue(calls.toString(), found >= 0 && found < connecting && connecting < connected);

		DeviceDiscovery.deviceLost(screenDevice);
		// Losing the connected device sends state 0.
		assertEquals("BelsarioBridge.nativeOnBelsarioCastStateChange(11, 0)", last());
	}

	@Test
	public void smartPlayPlaysOnThePhoneWithoutAScreenAndCastsToAConnectedOne() throws Exception
	{
		activity = AppStart.launch();
		EngineSide.bridge(activity, 12);

		play(activity, "G1");
		// With no screen connected, the engine is told to play the video itself from the 5000 ms
		// start position that play passes.
		assertEquals("BelsarioBridge.nativeOnPlayOnDevice(12, G1, 5000, false)", last());

		DeviceDiscovery.deviceFound(screenDevice);
		connect(activity);
		play(activity, "G2");
		// Once a device is connected, play goes to the screen instead. The engine only learns that
		// casting is on, and the device gets every field built from play's arguments.
		assertEquals("BelsarioBridge.nativeOnPlayingOnBelsario(12, true)", last());
		assertEquals("G2", screenDevice.getStreamInfo().getGUID());
		assertEquals("http://stream/G2", screenDevice.getStreamInfo().getVideoURL());
		assertEquals("token-G2", screenDevice.getStreamInfo().getDrmCustomData());
		assertEquals("home", screenDevice.getStreamInfo().getCustomStreamInfo().getString("lander"));
		assertEquals(30000, screenDevice.getStreamInfo().getCustomStreamInfo().getLong("livePreviewDuration"));
		assertEquals("Title G2", screenDevice.getMetadata().getTitle());
		assertEquals("5", screenDevice.getMetadata().getCustomMetadata().getJSONObject("contentMetadata").getString("episode"));
		assertEquals(5000, screenDevice.getPositionMs());
	}

	@Test
	public void withoutPlayServicesCastingWaitsExceptThatFireTvStillPlays()
	{
		activity = AppStart.launch();
		EngineSide.bridge(activity, 14);
		// Set on the shared GoogleApiAvailability instance, so the finally block restores SUCCESS
		// for later tests.
		GoogleApiAvailability.getInstance().setStatus(ConnectionResult.SERVICE_MISSING);
		try
		{
			activity._onBelsarioCastIconClicked();
			AppStart.idle();
			assertNotEquals("Cast to", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			play(activity, "G3");
			assertFalse(EngineRecorder.calls().toString().contains("nativeOnPlayOnDevice"));

			// After only the manufacturer and model change, play reaches the engine again, so the
			// TV-kind device check overrides the missing services.
			ShadowBuild.setManufacturer("Amazon");
			ShadowBuild.setModel("AFTMM");
			play(activity, "G3");
			assertEquals("BelsarioBridge.nativeOnPlayOnDevice(14, G3, 5000, false)", last());
		}
		finally
		{
			GoogleApiAvailability.getInstance().setStatus(ConnectionResult.SUCCESS);
		}
	}

	@Test
	public void castingLinkAtBootIsQueuedThenOpensInRemoteActivity()
	{
		// A VIEW link with the app's scheme and a G7 path, with the launcher category removed so
		// the launch counts as a link.
		Intent link = AppStart.launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("YOUR_BELSARIO_APP_ID://video/G7"));
		link.removeCategory(Intent.CATEGORY_LAUNCHER);
		activity = AppStart.launch(link);
		BelsarioBridge bridge = EngineSide.bridge(activity, 13);
		// Nothing has started yet: the link is held until the engine reports that its data is
		// ready.
		assertNull(shadowOf(AppStart.boot).getNextStartedActivity());

		// _onDataReady releases the held link, and the engine is asked for G7's video info.
		EngineSide.call(bridge, "_onDataReady");
		assertEquals("BelsarioBridge.nativeRequestVideoInfo(13, G7)", last());
		// Answering with the video info starts the deep-link flow and makes the boot activity
		// start RemoteActivity.
		EngineSide.videoInfo(bridge, "G7", "Title G7", "http://stream/G7", false, "home");
		assertEquals("BelsarioBridge.nativeDeepLinkFlowStarted(13)", last());

		Intent remote = shadowOf(AppStart.boot).getNextStartedActivity();
		assertEquals(RemoteActivity.class.getName(), remote.getComponent().getClassName());
		// Setting up RemoteActivity shows the title, tells the engine to play from position 0, and
		// then finishes the screen.
		RemoteActivity screen = Robolectric.buildActivity(RemoteActivity.class, remote).setup().get();
		assertEquals("Title G7", ((TextView) screen.findViewById(tv.belsario.R.id.belsario_video_title)).getText().toString());
		assertEquals("BelsarioBridge.nativeOnPlayOnDevice(13, G7, 0, false)", last());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void castingLinkWithoutAPathAsksForNoVideoInfo()
	{
		// A link with no path carries no guid, so no video info is requested.
		Intent link = AppStart.launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("YOUR_BELSARIO_APP_ID://video"));
		link.removeCategory(Intent.CATEGORY_LAUNCHER);
		activity = AppStart.launch(link);
		EngineSide.call(EngineSide.bridge(activity, 13), "_onDataReady");
		assertFalse(EngineRecorder.calls().toString().contains("nativeRequestVideoInfo"));
	}

	/** The engine's smart play request for a video, from 5 s in; the engine then answers nothing more. */
	private static void play(ApplicationActivity activity, String guid)
	{
		// Reading from the asserts, 30000 is the live preview duration, 5000 the start position
		// and "home" the lander.
		activity._playBelsario(guid, "Title " + guid, "http://img/" + guid, "http://stream/" + guid, "token-" + guid, "Franchise",
				"show1", "2", "5", "episode", "mvpd1", "media-" + guid, "adobe-" + guid, "hash1", "aspen1",
				false, true, false, true, false, 30000, 5000, "home");
	}

	/** The cast icon's click, then the device picked in its list. */
	private static void connect(ApplicationActivity activity)
	{
		activity._onBelsarioCastIconClicked();
		// Item 0 is the only device discovered.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppStart.idle();
	}

	/** The bridge's last call to the engine (the engine's update loop records its own calls meanwhile). */
	private static String last()
	{
		// Keeps the latest BelsarioBridge entry and skips the engine loop's own calls in between;
		// gives null if there is none.
		String last = null;
		for (String call : EngineRecorder.calls())
		{
			last = call.startsWith("BelsarioBridge.") ? call : last;
		}
		return last;
	}
}
