/*
 * Checks how deep links reach the engine: a view intent given to the boot activity, and link paths
 * delivered as mParticle deep-link results before and after launch. The recorder is cleared before
 * each test, so assertions see only that test's engine calls.
 */
package com.valdano.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.mparticle.DeepLinkResult;
import com.mparticle.MParticle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import enginestub.EngineRecorder;
import testsupport.AppStart;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest
{
	@Before
	public void clear()
	{
		EngineRecorder.clear();
	}

	@Test
	public void appLinkAtBootGoesToTheEngine()
	{
		Intent link = AppStart.launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("watchtnt://movies/7"));
		// Without the launcher category, the intent reads as a link opened from outside rather
		// than as a home-screen start.
		link.removeCategory(Intent.CATEGORY_LAUNCHER);

		ApplicationActivity activity = AppStart.launch(link);

		assertTrue(EngineRecorder.calls().contains("ApplicationBootActivity.nativeDeepLinkReceived(watchtnt://movies/7)"));
		// The link path forwards no IsBootBelsarioInitiated extra to the engine activity.
		assertFalse(activity.getIntent().hasExtra("IsBootBelsarioInitiated"));
		assertFalse(EngineRecorder.calls().contains("ApplicationActivity.nativeExpectDeepLink()"));
	}

	@Test
	public void attributedLinkGetsTheAppSchemeOnlyWhenItLacksIt() throws Exception
	{
		MParticle.getInstance().onDeepLinkResult(new DeepLinkResult().setParameters(new JSONObject().put("$deeplink_path", "shows/42")));
		AppStart.launch();
		MParticle.getInstance().onDeepLinkResult(new DeepLinkResult().setParameters(new JSONObject().put("$deeplink_path", "watchtnt://live")));
		// This result carries no $deeplink_path, so it must add no link.
		MParticle.getInstance().onDeepLinkResult(new DeepLinkResult().setParameters(new JSONObject().put("other", "x")));
		AppStart.launch();
		AppStart.launch();

		String links = EngineRecorder.calls().toString();
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one counts
		// matches even at the end: "aXbX" split on X gives [a, b, ""], and 3 - 1 = 2.
		assertEquals(1, links.split("nativeDeepLinkReceived\\(watchtnt://shows/42\\)", -1).length - 1);
		assertEquals(1, links.split("nativeDeepLinkReceived\\(watchtnt://live\\)", -1).length - 1);
		// Two links in all: the pathless result added nothing, and the later launches repeated
		// neither link.
		assertEquals(2, links.split("nativeDeepLinkReceived", -1).length - 1);
	}
}
