/*
 * Checks that ComScoreBridge turns engine calls into events on its
 * ReducedRequirementsStreamingAnalytics session. ApplicationActivity creates the bridge during
 * launch and keeps it in m_comScoreBridge. Both that bridge and its session are private fields, so
 * the test reads them by reflection and drives the bridge through EngineRun.call, as the engine
 * would. A reset drops the session, and the next call creates a new one.
 */
package com.valdano.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.comscore.streaming.ReducedRequirementsStreamingAnalytics;
import com.comscore.streaming.ReducedRequirementsStreamingAnalytics.Event;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppStart;
import tv.milevex.youiengine.EngineRun;

/** ComScoreBridge, created by ApplicationActivity and called by the engine. */
@RunWith(RobolectricTestRunner.class)
public class ComScoreBridgeTest
{
	@Test
	public void adContentStopAndResetReachComScore() throws Exception
	{
		ApplicationActivity activity = AppStart.launch();
		Field bridgeField = ApplicationActivity.class.getDeclaredField("m_comScoreBridge");
		bridgeField.setAccessible(true);
		Object bridge = bridgeField.get(activity);
		Field sessionField = ComScoreBridge.class.getDeclaredField("streamingAnalytics");
		sessionField.setAccessible(true);

		// The 30000 ms ad length is stored as the string "30000" under ns_st_cl, with type 1.
		EngineRun.call(bridge, "_startedVideoAdvertisement", 30000L, 1);
		// The keys and values are paired by index, so the duplicate ns_st_ci key ends up holding
		// the later value, "clip-42".
		EngineRun.call(bridge, "_startedVideoContent",
				new String[] { "ns_st_ci", "ns_st_pr", "ns_st_ci" }, new String[] { "first", "Show", "clip-42" }, 2);
		// Read after the calls, because this is the session they recorded into.
		ReducedRequirementsStreamingAnalytics session = (ReducedRequirementsStreamingAnalytics) sessionField.get(bridge);
		assertEquals(ReducedRequirementsStreamingAnalytics.STATE_PLAYING_CONTENT, session.getState());
		EngineRun.call(bridge, "_stoppedVideo");

		// Three events in call order: ad, content part and stop; the stop puts the session back to
		// STATE_IDLE.
		List<Event> events = session.getEvents();
		assertEquals(3, events.size());
		assertEquals("playVideoAdvertisement", events.get(0).name);
		assertEquals("30000", events.get(0).metadata.get("ns_st_cl"));
		assertEquals(1, events.get(0).type);
		assertEquals("playVideoContentPart", events.get(1).name);
		assertEquals("clip-42", events.get(1).metadata.get("ns_st_ci"));
		assertEquals("Show", events.get(1).metadata.get("ns_st_pr"));
		assertEquals(2, events.get(1).type);
		assertEquals("stop", events.get(2).name);
		assertEquals(ReducedRequirementsStreamingAnalytics.STATE_IDLE, session.getState());

		// After a reset, the next call opens a fresh session.
		EngineRun.call(bridge, "_stopPlayerSession");
		// _stopPlayerSession clears the field instead of reusing the old session.
		assertNull(sessionField.get(bridge));
		// This call creates a new session, different from the old one and holding only its own
		// stop event.
		EngineRun.call(bridge, "_stoppedVideo");
		ReducedRequirementsStreamingAnalytics fresh = (ReducedRequirementsStreamingAnalytics) sessionField.get(bridge);
		assertNotSame(session, fresh);
		assertEquals(1, fresh.getEvents().size());
		assertEquals("stop", fresh.getEvents().get(0).name);
	}
}
