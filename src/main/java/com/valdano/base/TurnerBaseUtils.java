/*
 * Static helpers: a Fire TV check handed to the engine bridge, and a Play services check that can
 * prompt the user to repair Play services.
 */
package com.valdano.base;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import tv.milevex.youiengine.CYIDeviceTypeBridge;

/**
 * Device checks the app's bridges share.
 */
public final class TurnerBaseUtils
{
	private static final String LOG_TAG = "TurnerBaseUtils";
	/** Request code of the Play services error dialog's store page. */
	static final int PLAY_SERVICES_REQUEST_CODE = 9000;

	private TurnerBaseUtils()
	{
	}

	/**
	 * The engine's Fire TV rule (CYIDeviceTypeBridge).
	 */
	public static boolean isFireTV()
	{
		return CYIDeviceTypeBridge.isFireTV();
	}

	/**
	 * True when Play services are available. Otherwise false, and when the user can mend it
	 * (install, update, enable), Play services' error dialog is shown on the UI thread.
	 */
	public static boolean checkAndUpdatePlayServices(final Activity activity)
	{
		final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		// status is a ConnectionResult code. Only SUCCESS makes the method return true.
		final int status = availability.isGooglePlayServicesAvailable(activity);
		if (status == ConnectionResult.SUCCESS)
		{
			return true;
		}

		Log.e(LOG_TAG, "Play services not available: " + status);
		// Errors the user cannot resolve are only logged, with no dialog.
		if (availability.isUserResolvableError(status))
		{
			// The dialog is posted to the UI thread, so the method can be called from any thread.
			// It returns false before the dialog shows.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Dialog dialog = availability.getErrorDialog(activity, status, PLAY_SERVICES_REQUEST_CODE);
					// getErrorDialog can return null, and then nothing is shown.
					if (dialog != null)
					{
						dialog.show();
					}
				}
			});
		}
		return false;
	}
}
