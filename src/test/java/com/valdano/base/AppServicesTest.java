/*
 * Checks that ApplicationActivity's engine-facing services give the right answers after a real
 * launch through AppStart.launch. Each test first sets Robolectric shadows: build manufacturer and
 * model, secure settings, package-manager resolve info, and the record of started intents. It then
 * invokes the activity's underscore-named methods through call. Static methods take a null
 * receiver and the activity as their argument. Wherever the method under test posts its work to
 * the main thread instead of doing it inline, the main looper is idled before asserting.
 */
package com.valdano.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppStart;
import tv.milevex.youiengine.EngineRun;

/** ApplicationActivity's engine-called app services, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest
{
	/**
	 * The advertising id expected when limit_ad_tracking is 1 on a device whose model makes it the
	 * TV kind.
	 */
	private static final String EMPTY_ID = "00000000-0000-0000-0000-000000000000";

	/**
	 * A null activity selects a static method; the name and arguments go unchanged to
	 * EngineRun.call, which looks the method up on ApplicationActivity.
	 */
	private static Object call(ApplicationActivity activity, String name, Object... args) throws Exception
	{
		return EngineRun.call(activity, ApplicationActivity.class, name, args);
	}

	@Test
	public void versionDeviceTypeAndIdsReachTheEngine() throws Exception
	{
		// Set before launch, but the model changed at 53 shows that the device type is rebuilt
		// from Build on every call.
		ShadowBuild.setManufacturer("Google");
		ShadowBuild.setModel("Pixel 5");
		ApplicationActivity activity = AppStart.launch();
		ContentResolver cr = activity.getContentResolver();
		Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "a1b2c3d4");

		assertEquals("1.0.0", call(activity, "_getAppVersion"));
		// Manufacturer and model are joined and upper-cased: "Google" plus "Pixel 5" gives "GOOGLE
		// PIXEL 5", while a model already starting with the manufacturer ("Google Pixel") is not
		// prefixed twice and gives "GOOGLE PIXEL".
		assertEquals("GOOGLE PIXEL 5", call(activity, "_getDeviceType"));
		ShadowBuild.setModel("Google Pixel");
		assertEquals("GOOGLE PIXEL", call(activity, "_getDeviceType"));
		// The ANDROID_ID written after launch is returned, so the id is read at call time and not
		// cached during create.
		assertEquals("a1b2c3d4", call(null, "_getDeviceId", activity));
		// Not a Fire TV: the device id, whatever the Fire TV setting says.
		Settings.Secure.putInt(cr, "limit_ad_tracking", 0);
		assertEquals("a1b2c3d4", call(null, "_getAdvertisingId", activity));
	}

	@Test
	public void fireTvAdvertisingIdFollowsLimitAdTracking() throws Exception
	{
		ApplicationActivity activity = AppStart.launch();
		ContentResolver cr = activity.getContentResolver();
		Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "a1b2c3d4");
		Settings.Secure.putString(cr, "advertising_id", "fire-ad-id");
		// Changed after launch, so _getAdvertisingId decides on each call whether the device is
		// the TV kind.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("AFTMM");

		// Setting missing: the device id.
		assertEquals("a1b2c3d4", call(null, "_getAdvertisingId", activity));
		Settings.Secure.putInt(cr, "limit_ad_tracking", 0);
		assertEquals("fire-ad-id", call(null, "_getAdvertisingId", activity));
		Settings.Secure.putInt(cr, "limit_ad_tracking", 1);
		assertEquals(EMPTY_ID, call(null, "_getAdvertisingId", activity));
		// An Amazon tablet is no Fire TV.
		ShadowBuild.setModel("KFMAWI");
		assertEquals("a1b2c3d4", call(null, "_getAdvertisingId", activity));
	}

	@Test
	public void identifierForAdvertisersIsFetchedAtCreate() throws Exception
	{
		ApplicationActivity activity = AppStart.launch();
		// The expected id is fetched on a worker thread, because
		// AdvertisingIdClient.getAdvertisingIdInfo blocks and refuses to run on the main thread.
		String expected = Executors.newSingleThreadExecutor().submit(
				() -> AdvertisingIdClient.getAdvertisingIdInfo(activity).getId()).get();
		String id = null;
		// The activity fetches the id in the background during create and delivers it through the
		// main looper, so this polls up to 100 times at 20 ms (about 2 s) and stops as soon as the
		// value matches.
		for (int i = 0; i < 100 && !expected.equals(id); i++)
		{
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			id = (String) call(null, "_getIdentifierForAdvertisers");
		}
		assertEquals(expected, id);
	}

	@Test
	public void openEmailOpenAppAndAppInstalled() throws Exception
	{
		ApplicationActivity activity = AppStart.launch();

		// The send intent is wrapped in a chooser, so the recipient array, subject and body are
		// read from the chooser's EXTRA_INTENT.
		assertEquals(true, call(activity, "_openEmail", "help@example.com", "Subject", "Body"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("help@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", email.getStringExtra(Intent.EXTRA_TEXT));

		String link = "otherapp://home";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// False while no activity resolves an ACTION_VIEW intent for the link; the handler
		// registered next must match that same view intent.
		assertEquals(false, call(activity, "_isAppInstalled", link));
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "com.example.other";
		handler.activityInfo.name = "com.example.other.Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, handler);
		assertEquals(true, call(activity, "_isAppInstalled", link));

		assertEquals(true, call(activity, "_openApp", link));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse(link), started.getData());
		// Nothing handles the link: the engine is told so, and nothing is started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals(false, call(activity, "_openApp", "nohandler://x"));
	}

	@Test
	public void pushTokenIsSavedAndRead() throws Exception
	{
		ApplicationActivity activity = AppStart.launch();
		// Null before any save; the read through the application context at 137 shows the token is
		// not tied to the activity context.
		assertEquals(null, FCMUtils.getFcmToken(activity));
		FCMUtils.saveFcmToken(activity, "push-token-1");
		assertEquals("push-token-1", FCMUtils.getFcmToken(activity.getApplicationContext()));
	}

	@Test
	public void orientationAudioFocusAndClose() throws Exception
	{
		ApplicationActivity activity = AppStart.launch();
		AudioManager am = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
		// Audio focus is requested during launch, for the music stream with full gain.
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(am).getLastAudioFocusRequest().durationHint);
		assertEquals(AudioManager.STREAM_MUSIC, shadowOf(am).getLastAudioFocusRequest().streamType);

		call(activity, "_orientLandscape");
		// The orientation change is posted to the main thread, so the looper is idled before the
		// requested orientation is read.
		ShadowLooper.idleMainLooper();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		call(activity, "_orientPortrait");
		ShadowLooper.idleMainLooper();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		assertFalse(shadowOf(activity).isTaskMovedToBack());
		// _closeApp moves the task to the back instead of finishing, and only after the looper
		// runs.
		call(activity, "_closeApp");
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}
}
