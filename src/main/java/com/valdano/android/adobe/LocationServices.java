/*
 * Fetches the user's country on each fetchLocation call and keeps it in static state for
 * getCurrentLocation. The URL and the single listener are static too, so both must be set before
 * fetching. A missing URL, a download failure, a parse error and a success each end in complete.
 */
package com.valdano.android.adobe;

import android.util.Log;

import com.valdano.android.utils.NetworkClient;
import com.valdano.android.utils.NetworkClientCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's country, from the geo service named by the provider config's "geo" URL, which answers
 * {"country": "US"}.
 */
public class LocationServices
{
    private static final String TAG = "LocationServices";

    /** Told when a location fetch is over, whether or not it found the country. */
    public interface OnFetchLocationComplete
    {
        void onFetchComplete();
    }

    private static String geoLocationUrl;
    /**
     * A failed fetch leaves this unchanged, so it may still hold the country from an earlier
     * success.
     */
    private static String currentLocation;
    private static OnFetchLocationComplete listener;

    public static void setGeoLocationUrl(String url)
    {
        geoLocationUrl = url;
    }

    public static void setOnFetchLocationCompleteListener(OnFetchLocationComplete onFetchLocationComplete)
    {
        listener = onFetchLocationComplete;
    }

    /** The country code of the last fetch, null when none succeeded. */
    public static String getCurrentLocation()
    {
        return currentLocation;
    }

    /** Asks the geo service for the country; the listener is told when the answer is in. */
    public static void fetchLocation()
    {
        if (geoLocationUrl == null || geoLocationUrl.isEmpty())
        {
            complete();
            return;
        }
        new NetworkClient().get(geoLocationUrl, new NetworkClientCallback()
        {
            public void onSuccess(String content)
            {
                try
                {
                    // A reply without "country" throws a JSONException and keeps the earlier
                    // value.
                    currentLocation = new JSONObject(content).getString("country");
                } catch (JSONException e)
                {
                    Log.e(TAG, "geo location parse failed", e);
                }
                complete();
            }

            public void onFailure(Throwable error, String content)
            {
                Log.e(TAG, "geo location download failed", error);
                complete();
            }
        });
    }

    private static void complete()
    {
        // The listener is read once, so the null check and the call use the same listener even if
        // it is replaced in between.
        OnFetchLocationComplete current = listener;
        if (current != null)
        {
            current.onFetchComplete();
        }
    }
}
