/* Stand-in for Google Play services' AdvertisingIdClient: the device's advertising id, kept on the device once made. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.UUID;

/**
 * The advertising id is a random UUID made the first time it is asked for and kept in the
 * device's storage (here a preferences file). It blocks like the real lookup, so the main thread
 * may not ask; with Play services unavailable there is no id.
 */
public final class AdvertisingIdClient
{
    private static final String STORE = "com.google.android.gms.ads.identifier";
    private static final String KEY_ID = "adid";

    private AdvertisingIdClient()
    {
    }

    /**
     * Has no isLimitAdTrackingEnabled, which the real Info offers.
     */
    public static final class Info
    {
        private final String mId;

        Info(String id)
        {
            mId = id;
        }

        public String getId()
        {
            return mId;
        }
    }

    public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS)
        {
            // The real client throws GooglePlayServicesNotAvailableException or
            // GooglePlayServicesRepairableException here instead.
            throw new IOException("Google Play services not available: " + status);
        }
        SharedPreferences store = context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
        String id = store.getString(KEY_ID, null);
        if (id == null)
        {
            // The real id comes from Play services and the user can reset it; this one lives in
            // app preferences.
            id = UUID.randomUUID().toString();
            store.edit().putString(KEY_ID, id).commit();
        }
        return new Info(id);
    }
}
