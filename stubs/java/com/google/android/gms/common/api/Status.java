/* Stand-in for Google Play services' Status: a call's outcome, with the user's way out when it needs one. */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

public final class Status
{
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;

    private final int mStatusCode;
    private final Intent mResolution;

    /** resolution: the activity that lets the user mend the outcome, or null. */
    public Status(int statusCode, Intent resolution)
    {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    public int getStatusCode()
    {
        return mStatusCode;
    }

    public boolean hasResolution()
    {
        return mResolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
    {
        if (mResolution == null)
        {
            return;
        }
        try
        {
            activity.startActivityForResult(mResolution, requestCode);
        }
        catch (ActivityNotFoundException e)
        {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
