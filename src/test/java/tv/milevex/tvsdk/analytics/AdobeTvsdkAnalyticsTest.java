/*
 * Builds AdobeTvsdkAnalytics after the app's start and checks each call through the Adobe Mobile
 * library's own state: queue size, timed actions, lifetime value, user id, privacy status and
 * lifecycle callbacks. Many calls take effect asynchronously, so results are awaited by polling.
 * The single test runs its steps in order: hits are queued while opted in, lifecycle is started,
 * paused and resumed, cleanup detaches the activity, and the final privacy changes empty the
 * queue.
 */
package tv.milevex.tvsdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.SharedPreferences;

import androidx.test.platform.app.InstrumentationRegistry;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppStart;
import tv.milevex.youiengine.CYIActivity;

/** AdobeTvsdkAnalytics, created and called by the engine, against the real Adobe Mobile library. */
@RunWith(RobolectricTestRunner.class)
public class AdobeTvsdkAnalyticsTest
{
	/**
	 * Polls every 10 ms for up to 200 tries, about 2 s, then asserts once more so that a timeout
	 * fails on the condition itself.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void statesActionsPrivacyIdsAndLifecycleReachTheLibrary() throws Exception
	{
		CYIActivity activity = AppStart.launch();
		AdobeTvsdkAnalytics analytics = new AdobeTvsdkAnalytics(activity, 3L);
		final List<Map<String, Object>> lifecycle = new CopyOnWriteArrayList<>();
		// Only lifecycle events are collected. The list is thread-safe because the callback fills
		// it while the test thread polls it.
		Config.registerAdobeDataCallback((event, data) -> {
			if (event == Config.MobileDataEvent.MOBILE_EVENT_LIFECYCLE)
			{
				lifecycle.add(data);
			}
		});

		// States and actions queue hits: opted in by the shipped configuration, with no network reported to the
		// library, offline tracking keeps them.
		assertEquals(1, analytics.getPrivacyStatus());
		// The baseline keeps hits queued before this test out of the count of four below.
		final long queued = Analytics.getQueueSize();
		analytics.trackState("home");
		analytics.trackStateWithData("show", new String[] { "show.name" }, new String[] { "Castle" });
		analytics.trackAction("play");
		analytics.trackActionWithData("share", new String[] { "network" }, new String[] { "mail" });
		await(() -> Analytics.getQueueSize() == queued + 4);
		analytics.setPrivacyStatus(0);
		// A requested 0 reads back as 3, as a requested 7 does at the end.
		assertEquals(3, analytics.getPrivacyStatus());

		analytics.trackTimedActionStart("watch");
		await(() -> Analytics.trackingTimedActionExists("watch"));
		analytics.trackTimedActionEnd("watch");
		await(() -> !Analytics.trackingTimedActionExists("watch"));

		final float lifetime = analytics.getLifetimeValue();
		analytics.trackLifetimeValueIncrease(2.5f, new String[0], new String[0]);
		await(() -> analytics.getLifetimeValue() == lifetime + 2.5f);

		analytics.setUserIdentifier("user-9");
		await(() -> "user-9".equals(analytics.getUserIdentifier()));
		analytics.setDebugLogging(true);
		assertTrue(analytics.getDebugLogging());

		// Lifecycle: started by the engine, then paused and resumed with the activity. The library's pause time is
		// moved back past its session timeout (300 s), so that the resume starts a new launch; a resume clears it.
		analytics.startCollectLifecycleData(new String[] { "app.section" }, new String[] { "home" });
		await(() -> lifecycle.size() == 1);
		assertEquals("home", lifecycle.get(0).get("app.section"));
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// This is the library's own preferences file, where it keeps the pause time that the
		// resume reads.
		SharedPreferences library = activity.getSharedPreferences("APP_MEASUREMENT_CACHE", 0);
		instrumentation.callActivityOnPause(activity);
		await(() -> library.contains("ADMS_PauseDate"));
		// 301000 ms moves the pause 301 s back, one second past the timeout. commit writes
		// synchronously, so the change is in place before the resume reads it.
		library.edit().putLong("ADMS_PauseDate", library.getLong("ADMS_PauseDate", 0) - 301000).commit();
		instrumentation.callActivityOnResume(activity);
		await(() -> lifecycle.size() == 2);
		assertEquals("home", lifecycle.get(1).get("app.section"));
		await(() -> !library.contains("ADMS_PauseDate"));

		// After cleanup the activity's pause and resume no longer reach the library.
		analytics.cleanup();
		instrumentation.callActivityOnPause(activity);
		// A fixed wait is used because the absence of a write cannot be awaited.
		Thread.sleep(500);
		assertFalse(library.contains("ADMS_PauseDate"));
		instrumentation.callActivityOnResume(activity);
		// No third lifecycle event arrives after cleanup.
		assertEquals(2, lifecycle.size());

		analytics.setPrivacyStatus(1);
		await(() -> analytics.getPrivacyStatus() == 1);
		analytics.setPrivacyStatus(2);
		await(() -> analytics.getPrivacyStatus() == 2);
		// Opting out drops the kept hits.
		await(() -> Analytics.getQueueSize() == 0);
		analytics.setPrivacyStatus(7);
		await(() -> analytics.getPrivacyStatus() == 3);
		assertFalse(analytics.getVersion().isEmpty());
	}
}
