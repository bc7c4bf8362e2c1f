/*
 * Drives the activity's own GeoLocationBridge through its private underscore methods, as the
 * engine does. Robolectric shadows play the location service, the permissions and the package
 * manager, and GoogleApiAvailability sets the Play services status. Setup grants coarse location
 * before launch, pulls the bridge out by reflection and clears the recorder, so only the test's
 * engine calls remain. Answers travel through main-looper posts and then the engine queue, so each
 * step idles the looper and calls AppStart.idle before it asserts on the recorded calls.
 */
package com.valdano.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import enginestub.EngineRecorder;
import testsupport.AppStart;
import tv.milevex.youiengine.EngineRun;

/** GeoLocationBridge, created by ApplicationActivity and called by the engine. */
@RunWith(RobolectricTestRunner.class)
public class GeoLocationBridgeTest
{
	private ApplicationActivity activity;
	private GeoLocationBridge bridge;
	private LocationManager lm;

	@Before
	public void start() throws Exception
	{
		// Granted before launch, so the bridge that the activity builds starts with location
		// permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		activity = AppStart.launch();
		Field f = ApplicationActivity.class.getDeclaredField("m_geoLocationBridge");
		f.setAccessible(true);
		bridge = (GeoLocationBridge) f.get(activity);
		lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Drops the engine calls made during boot.
		EngineRecorder.clear();
	}

	@After
	public void playServicesBack()
	{
		// The availability status lives on a shared instance that outlives the test, so a failure
		// status set by one test must not reach the next.
		GoogleApiAvailability.getInstance().setStatus(ConnectionResult.SUCCESS);
	}

	private Object call(String name, Object... args) throws Exception
	{
		return EngineRun.call(bridge, name, args);
	}

	/**
	 * Builds a GPS-provider location at the given coordinates and time for the shadow location
	 * manager to report.
	 */
	private static Location at(double latitude, double longitude, long time)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(time);
		return location;
	}

	@Test
	public void latestLocationAndUpdatesReachTheEngine() throws Exception
	{
		// Simulated before _init, so it is already the latest known location when the bridge asks.
		shadowOf(lm).simulateLocation(at(33.75, -84.39, 1000));
		// The pointer 77 given here comes back as the first argument of each location answer.
		call("_init", 77L);
		ShadowLooper.idleMainLooper();

		// True means the request was taken; the location reaches the engine later, once the looper
		// and the engine queue have run.
		assertEquals(true, call("_getLatestGeoLocation"));
		ShadowLooper.idleMainLooper();
		AppStart.idle();
		assertTrue(EngineRecorder.calls().toString(), EngineRecorder.calls().contains(
				"GeoLocationBridge.nativeOnGeoLocationObtained(77, true, 33.75, -84.39)"));

		// Starts continuous updates, so the next simulated location must reach the engine as a
		// fresh answer with the same pointer.
		assertEquals(true, call("_startUpdateGeoLocation"));
		ShadowLooper.idleMainLooper();
		shadowOf(lm).simulateLocation(at(40.71, -74.0, 2000));
		ShadowLooper.idleMainLooper();
		AppStart.idle();
		assertTrue(EngineRecorder.calls().toString(), EngineRecorder.calls().contains(
				"GeoLocationBridge.nativeOnGeoLocationObtained(77, true, 40.71, -74)"));
	}

	@Test
	public void initOrStartUpdateBeforeResumeBuildsAndConnectsTheClient() throws Exception
	{
		// A new bridge that has not been through the activity's resume, to show that _init alone
		// builds and connects the Play services client.
		bridge = new GeoLocationBridge(activity);
		call("_init", 5L);
		ShadowLooper.idleMainLooper();
		assertTrue(bridgeConnected());

		// Another new bridge, to show that _startUpdateGeoLocation does the same without _init.
		bridge = new GeoLocationBridge(activity);
		call("_startUpdateGeoLocation");
		ShadowLooper.idleMainLooper();
		assertTrue(bridgeConnected());
	}

	@Test
	public void locationServiceChecks() throws Exception
	{
		// With permission granted and the default providers, location is both enabled and present.
		assertEquals(true, call("_checkLocationServiceEnabled"));
		assertEquals(true, call("_checkHasLocationServices"));

		// An app targeting below API 23 is asked through PermissionChecker.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.targetSdkVersion = 22;
		assertEquals(true, call("_checkLocationServiceEnabled"));
		// Once the permission is denied under the below-23 path, the enabled check turns false.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		assertEquals(false, call("_checkLocationServiceEnabled"));

		// The permission is granted again, so the next false comes from the disabled GPS provider
		// alone.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals(false, call("_checkLocationServiceEnabled"));

		// With this manufacturer and model, the device is reported as having no location services.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("AFTMM");
		assertEquals(false, call("_checkHasLocationServices"));
	}

	@Test
	public void openLocationSettings() throws Exception
	{
		// With GPS on, the bridge opens the settings page for this app's details.
		call("_openLocationSettings");
		ShadowLooper.idleMainLooper();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals(Uri.parse("package:com.valdano.tnt.android.networkapp"), details.getData());

		// With GPS off, it opens the location source settings instead.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		call("_openLocationSettings");
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void connectionFailureShowsPlayServicesDialogOrStartsResolution() throws Exception
	{
		// When no store can update Play services, the connection failure shows the availability
		// dialog.
		GoogleApiAvailability.getInstance().setStatus(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
		call("_init", 9L);
		ShadowLooper.idleMainLooper();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// With a store to update Play services from, the failure carries that as its resolution.
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
		// A store activity that resolves the market intent gives the failure a resolution to
		// start.
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "com.android.vending";
		storeApp.activityInfo.name = "com.android.vending.Store";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
		call("_init", 9L);
		ShadowLooper.idleMainLooper();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The resolution is started for a result with request code 2 and carries the store
		// intent's data.
		assertEquals(2, started.requestCode);
		assertEquals(store.getData(), started.intent.getData());
		assertFalse(bridgeConnected());
	}

	/**
	 * Reads the bridge's private Play services client and reports whether it is connected.
	 */
	private boolean bridgeConnected() throws Exception
	{
		Field f = GeoLocationBridge.class.getDeclaredField("mGoogleApiClient");
		f.setAccessible(true);
		return ((com.google.android.gms.common.api.GoogleApiClient) f.get(bridge)).isConnected();
	}
}
