/* Stand-in for Google Play services' GoogleApiAvailability: the device's Play services state (available unless set otherwise) and its error dialog. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The device's Play services state. It is SUCCESS until a run or test sets another
 * ConnectionResult code with setStatus, as a device whose Play services are missing, old or
 * disabled would report.
 */
public class GoogleApiAvailability
{
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();
    private static final String GMS_PACKAGE = "com.google.android.gms";

    private volatile int mStatus = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance()
    {
        return sInstance;
    }

    /** Sets the device's Play services state (a ConnectionResult code). */
    public void setStatus(int status)
    {
        mStatus = status;
    }

    public int isGooglePlayServicesAvailable(Context context)
    {
        // Ignores the device here; the real call checks the installed Play services package and
        // its version.
        return mStatus;
    }

    /** Missing, old, disabled or broken Play services can be mended by the user in the store. */
    public boolean isUserResolvableError(int errorCode)
    {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    /** The store page that installs or updates Play services, or null when nothing on the device opens it. */
    public Intent getErrorResolutionIntent(Context context, int errorCode)
    {
        if (!isUserResolvableError(errorCode))
        {
            return null;
        }
        // Always the store page here; for SERVICE_DISABLED the real method gives the Play services
        // app's settings page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GMS_PACKAGE));
        PackageManager pm = context.getPackageManager();
        return pm.resolveActivity(intent, 0) != null ? intent : null;
    }

    /** A dialog telling the user what is wrong; its button opens the store page for requestCode. */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode)
    {
        if (!isUserResolvableError(errorCode))
        {
            return null;
        }
        String message;
        switch (errorCode)
        {
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                message = "This app won't run unless you update Google Play services.";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                message = "This app won't run unless you enable Google Play services.";
                break;
            default:
                message = "This app won't run without Google Play services, which are missing from your device.";
                break;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Get Google Play services", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // Opens the store even for SERVICE_DISABLED, where the real dialog
                            // opens the app settings to enable Play services.
                            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + GMS_PACKAGE)), requestCode);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            dialog.dismiss();
                        }
                    }
                })
                .create();
    }
}
