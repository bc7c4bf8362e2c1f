/*
 * Checks that the app's start configures the Krux aggregator. It also checks that a KruxAnalytics
 * built as the engine builds it, through its public constructor found by reflection, fires exactly
 * one event carrying its id and attributes. Events fired earlier are left out by counting from the
 * list's size before the call.
 */
package tv.milevex.krux.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.krux.androidsdk.aggregator.KruxEventAggregator;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppStart;
import tv.milevex.youiengine.CYIActivity;

/** Krux: initialised by ApplicationActivity; KruxAnalytics is created and called by the engine. */
@RunWith(RobolectricTestRunner.class)
public class KruxAnalyticsTest
{
	@Test
	public void engineEventsAreFiredThroughKrux() throws Exception
	{
		CYIActivity activity = AppStart.launch();
		assertEquals("YOUR_KRUX_CONFIG_ID", KruxEventAggregator.getConfigId());
		assertTrue(KruxEventAggregator.isAdvertisingIdProvider());

		KruxAnalytics krux = KruxAnalytics.class.getConstructor(CYIActivity.class, long.class).newInstance(activity, 11L);
		int before = KruxEventAggregator.firedEvents().size();
		krux.notifyEvent("pageView", "section", "movies");

		List<KruxEventAggregator.Event> events = KruxEventAggregator.firedEvents();
		assertEquals(before + 1, events.size());
		// Index before is the first event added by notifyEvent, whatever the start fired.
		KruxEventAggregator.Event event = events.get(before);
		assertEquals("event_uid", event.uid);
		assertEquals("pageView", event.attributes.getString("event_id"));
		assertEquals("movies", event.attributes.getString("section"));
	}
}
