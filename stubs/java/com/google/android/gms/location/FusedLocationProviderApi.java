/* Stand-in for Google Play services' FusedLocationProviderApi: hands on to Android's LocationManager. */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fused provider over the device's enabled providers (the passive one left out): the last
 * location is the newest any of them knows; a request listens to all of them on the main thread
 * and ends after the request's number of updates. With every provider off, the request's status
 * asks the user to turn location on.
 */
public class FusedLocationProviderApi
{
    private final Map<LocationListener, Forwarder> mForwarders = new HashMap<LocationListener, Forwarder>();

    private static LocationManager locationManager(GoogleApiClient client)
    {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> providers(LocationManager lm)
    {
        List<String> providers = new ArrayList<String>(lm.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    public Location getLastLocation(GoogleApiClient client)
    {
        LocationManager lm = locationManager(client);
        Location newest = null;
        for (String provider : providers(lm))
        {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime()))
            {
                newest = location;
            }
        }
        return newest;
    }

    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener)
    {
        removeLocationUpdates(client, listener);
        LocationManager lm = locationManager(client);
        List<String> providers = providers(lm);
        if (providers.isEmpty())
        {
            // The real call succeeds with location off and simply delivers nothing;
            // RESOLUTION_REQUIRED comes from the SettingsApi check instead.
            return new PendingResult<Status>(new Status(Status.RESOLUTION_REQUIRED,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        }
        Forwarder forwarder = new Forwarder(lm, listener, request.getNumUpdates());
        mForwarders.put(listener, forwarder);
        for (String provider : providers)
        {
            // Uses the fastest interval as the minimum time and ignores the request's other
            // settings such as priority; the real provider fuses its sources to meet them.
            lm.requestLocationUpdates(provider, request.getFastestInterval(),
                    request.getSmallestDisplacement(), forwarder, Looper.getMainLooper());
        }
        return new PendingResult<Status>(new Status(Status.SUCCESS, null));
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener)
    {
        Forwarder forwarder = mForwarders.remove(listener);
        if (forwarder != null)
        {
            forwarder.mLocationManager.removeUpdates(forwarder);
        }
        return new PendingResult<Status>(new Status(Status.SUCCESS, null));
    }

    /** Passes the LocationManager's updates on to one listener, up to its number of updates. */
    private final class Forwarder implements android.location.LocationListener
    {
        private final LocationManager mLocationManager;
        private final LocationListener mListener;
        private int mRemaining;

        Forwarder(LocationManager locationManager, LocationListener listener, int numUpdates)
        {
            mLocationManager = locationManager;
            mListener = listener;
            mRemaining = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location)
        {
            synchronized (FusedLocationProviderApi.this)
            {
                if (mRemaining <= 0 || mForwarders.get(mListener) != this)
                {
                    return;
                }
                if (--mRemaining == 0)
                {
                    mForwarders.remove(mListener);
                    mLocationManager.removeUpdates(this);
                }
            }
            mListener.onLocationChanged(location);
        }
    }
}
