package com.valdano.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testsupport.AppStart;

/** Capability requests and the sign-in broadcast, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CapabilityRequestTest
{
	@Test
	public void bothReceiversAnswerWithTheCapabilityAndTheSignInState()
	{
		ApplicationActivity activity = AppStart.launch();
		Application app = RuntimeEnvironment.getApplication();

		app.sendBroadcast(new Intent(CustomIntentBroadcaster.ACTION_CAPABILITY_REQUEST));
		shadowOf(Looper.getMainLooper()).idle();
		Intent answer = lastAnswer(app, 1);
		assertEquals(app.getPackageName(), answer.getStringExtra(CustomIntentBroadcaster.EXTRA_PACKAGE_NAME));
		assertEquals("YOUR_BELSARIO_APP_ID", answer.getStringExtra(CustomIntentBroadcaster.EXTRA_CAPABILITY));
		assertFalse(answer.getBooleanExtra(CustomIntentBroadcaster.EXTRA_SIGNED_IN, true));

		try
		{
			activity._broadcastIntent(app, true);
			assertTrue(lastAnswer(app, 2).getBooleanExtra(CustomIntentBroadcaster.EXTRA_SIGNED_IN, false));

			new tv.belsario.screen.launcher.CapabilityRequestReceiver().onReceive(app, new Intent());
			assertTrue(lastAnswer(app, 3).getBooleanExtra(CustomIntentBroadcaster.EXTRA_SIGNED_IN, false));
		}
		finally
		{
			activity._broadcastIntent(app, false);
		}
	}

	/** The last answer broadcast, checking that `count` were sent. */
	private static Intent lastAnswer(Application app, int count)
	{
		List<Intent> answers = new java.util.ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
		{
			if (CustomIntentBroadcaster.ACTION_CAPABILITY_RESPONSE.equals(intent.getAction()))
			{
				answers.add(intent);
			}
		}
		assertEquals(count, answers.size());
		return answers.get(count - 1);
	}
}
