/* Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient could not connect, with the user's way out if there is one. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class ConnectionResult
{
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;

    private final int mErrorCode;
    private final Intent mResolution;

    /** resolution: the activity that lets the user mend the error, or null. */
    public ConnectionResult(int errorCode, Intent resolution)
    {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public boolean hasResolution()
    {
        return mResolution != null;
    }

    /** Starts the resolution activity; its result comes back to the activity under requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
    {
        if (mResolution == null)
        {
            return;
        }
        try
        {
            // Starts an Intent directly; the real class holds a PendingIntent and starts it with
            // startIntentSenderForResult.
            activity.startActivityForResult(mResolution, requestCode);
        }
        catch (android.content.ActivityNotFoundException e)
        {
            throw new IntentSender.SendIntentException(e);
        }
    }

    @Override
    public String toString()
    {
        return "ConnectionResult{statusCode=" + mErrorCode + ", resolution=" + mResolution + "}";
    }
}
