/*
 * Gets a one-shot device location from the Google Play services fused location API and hands it to
 * native code with the pointer that _init stored. m_bIsGeoLocationRequested ties each request to
 * its answer. _getLatestGeoLocation and startGeoLocationUpdates set it. onConnected and Resume
 * check it to restart a request that is still pending. reportGeoLocationToNative clears it after
 * it posts a result to the engine queue. Three of the entry points do their work on the UI thread
 * and return before that work is done. Pause removes updates but keeps the flag, so Resume can ask
 * again.
 */
package com.valdano.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.PermissionChecker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import tv.milevex.youiengine.CYITextureView;

public class GeoLocationBridge implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener

{
    /**
     * Set by _init and sent back unchanged with every result to nativeOnGeoLocationObtained; it
     * stays zero until _init runs.
     */
    private long m_pNativePtr;
    private Activity m_activity;
    private static final String LOG_TAG = "GeoLocationBridge";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Pending-request flag: true from the moment a location is asked for until
     * reportGeoLocationToNative runs. A location that arrives while it is false never reaches
     * native code.
     */
    private boolean m_bIsGeoLocationRequested;
    /**
     * Last non-null location seen. _getLatestGeoLocation falls back to it when the fused provider
     * returns no cached fix.
     */
    private Location m_LastLocation;

    public GeoLocationBridge(Activity activity)
    {
        nativeOnCreate();
        m_activity = activity;
    }

    public void Pause()
    {
        // removeLocationUpdates needs a connected client, so before connection nothing is removed.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * The first call only builds the client (unless _init built it). Later calls restart a pending
     * request.
     */
    public void Resume()
    {
        // Resume builds but does not connect; a client built here stays idle until _init,
        // _startUpdateGeoLocation or _getLatestGeoLocation calls connect().
        if (mGoogleApiClient == null)
        {
            buildGoogleApiClient();
        }
        else if (m_bIsGeoLocationRequested)
        {
            startGeoLocationUpdates();
        }
    }

    /**
     * Builds mGoogleApiClient once, whichever of Resume, _init and _startUpdateGeoLocation comes
     * first.
     */
    private synchronized void buildGoogleApiClient()
    {
        // The synchronized null check lets callers on different threads race here without building
        // two clients.
        if (mGoogleApiClient == null)
        {
            mGoogleApiClient = new GoogleApiClient.Builder(m_activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            Log.d(LOG_TAG, "GoogleApiClient Created");
        }
    }

    /**
     * Builds the client when Resume has not yet, and connects it.
     */
    private void _init(long nativePointer)
    {
        Log.d(LOG_TAG, "_init");
        m_pNativePtr = nativePointer;
        buildGoogleApiClient();
        // connect() is asynchronous. onConnected requests updates only if a request is already
        // pending, so _init on its own only connects.
        mGoogleApiClient.connect();
    }

    /**
     * True only when the GPS or network provider is on and coarse location permission is held.
     */
    private boolean _checkLocationServiceEnabled()
    {
        //just making sure the native code *could* get a location if it requests one
        //and *not* actually invoking the request to avoid prompting the user
        return isLocationServiceEnabled()
                && selfPermissionGranted(android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private boolean isLocationServiceEnabled()
    {
        LocationManager lm = (LocationManager) m_activity.getSystemService(Context.LOCATION_SERVICE);
        // Enabled means the GPS or the network provider is enabled; the passive one always is.
        return (lm != null) && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    private boolean selfPermissionGranted(String permission)
    {
        // Starts as true, so below API 23, and also when the package lookup throws, the permission
        // counts as granted.
        boolean result = true;

        Context context = m_activity.getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For Android 6.0 (API 23) and up, check the appInfo
            try {
                PackageInfo info = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);

                int targetSdkVersion = info.applicationInfo.targetSdkVersion;

                // Apps targeting API 23 or higher use the runtime permission check. Older targets
                // go through PermissionChecker, which also takes app-op denials into account.
                if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    // targetSdkVersion >= 23, assume Android 6 behaviour
                    if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                        result = true;
                    } else {
                        result = false;
                    }

                } else {
                    // targetSdkVersion < 23, use old API
                    if (PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            }
            catch(PackageManager.NameNotFoundException e)
            {
                Log.i(LOG_TAG, "PackageManager Name not found: " + context.getPackageName());
            }

        }

        return result;

    }

    /**
     * Returns true at once; the connection and request happen later on the UI thread, so the
     * result says nothing about whether they succeed.
     */
    private boolean _startUpdateGeoLocation()
    {
        m_activity.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                Log.d(LOG_TAG, "_startUpdateGeoLocation");
                buildGoogleApiClient();
                // When not connected, connect() leads to onConnected, which asks for updates only
                // if m_bIsGeoLocationRequested is already true; this method does not set it.
                if (mGoogleApiClient.isConnected()) {
                    Log.d(LOG_TAG, "_startUpdateGeoLocation - already connected; started location request");
                    startGeoLocationUpdates();
                } else {
                    Log.d(LOG_TAG, "_startUpdateGeoLocation - connecting to Google API Client");
                    mGoogleApiClient.connect();
                }
            }
        });

        return true;
    }

    private boolean _getLatestGeoLocation()
    {
        m_activity.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                // Set before the client check, so a request made while disconnected is served by
                // onConnected once connect() below completes.
                m_bIsGeoLocationRequested = true;
                Log.d(LOG_TAG, "_getLatestGeoLocation");

                if (mGoogleApiClient != null)
                {
                    if (mGoogleApiClient.isConnected())
                    {
                        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        if (location != null)
                        {
                            m_LastLocation = location;
                            reportGeoLocationToNative(true, location.getLatitude(), location.getLongitude());
                        }
                        else
                        {
                            // Example: the provider has no cached fix but m_LastLocation holds
                            // one. The saved location is reported, which clears the flag. Then
                            // startGeoLocationUpdates sets the flag again, so the fresh fix that
                            // reaches onLocationChanged is reported as well.
                            if (m_LastLocation != null)
                            {
                                Log.d(LOG_TAG, "Using last saved location");
                                reportGeoLocationToNative(true, m_LastLocation.getLatitude(), m_LastLocation.getLongitude());
                            }

                            startGeoLocationUpdates();
                        }
                    }
                    else
                    {
                        mGoogleApiClient.connect();
                    }
                }
            }
        });

        return true;
    }

    private void _openLocationSettings()
    {
        m_activity.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                Log.d(LOG_TAG, "_openLocationSettings");

                boolean bIsLocationServiceEnabled = isLocationServiceEnabled();
                // With no provider enabled, the system location settings open; otherwise the app's
                // details page opens, where its permissions can be changed.
                if (bIsLocationServiceEnabled == false)
                {
                    // open settings
                    m_activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
                else
                {
                    // open application setting
                    m_activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:com.valdano.tnt.android.networkapp")));
                }

                // Marks a request as pending. If the client is connected, the update is requested
                // now; otherwise onConnected requests it later.
                startGeoLocationUpdates();
            }
        });
    }

    private boolean _checkHasLocationServices()
    {
        // Reports location services on every device except those TurnerBaseUtils.isFireTV
        // recognises.
        return !TurnerBaseUtils.isFireTV();
    }

    @Override
    public void onLocationChanged(Location location) {
        boolean bSuccess = location != null;

        // A null location is reported as a failure with 0,0 as its coordinates.
        double latitude = location == null ? 0 : location.getLatitude();
        double longitude = location == null ? 0 : location.getLongitude();
        Log.d(LOG_TAG, "onLocationChanged : " + (bSuccess ? location.toString() : ""));

        if(bSuccess)
        {
            m_LastLocation = location;
        }

        reportGeoLocationToNative(bSuccess, latitude, longitude);

        Log.d(LOG_TAG, "onLocationChanged - stopping location updates");
        // Updates are one-shot: they are removed after the first callback, which matches
        // setNumUpdates(1) in startGeoLocationUpdates.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(LOG_TAG, "onConnected - Google API Client connected");
        // A connection alone asks for nothing; updates start only if a request is still pending.
        if (m_bIsGeoLocationRequested) {
            startGeoLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(LOG_TAG, "onConnectionSuspended - Google API Client connection suspended" + cause);

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(LOG_TAG, "onConnectionFailed - " + result);
        if (result.hasResolution()) {
            Log.d(LOG_TAG, "attempting to resolve connection issue...");
            try {
                // The resolution UI is started against the activity, and its outcome goes to the
                // activity's onActivityResult with request code 2.
                result.startResolutionForResult(m_activity, 2);
            } catch (IntentSender.SendIntentException ie) {
                Log.i(LOG_TAG, "SendIntentException:" + ie.getMessage());
            }
        } else {

            // Without a resolution, only SERVICE_VERSION_UPDATE_REQUIRED is acted on; any other
            // error is only logged.
            if(result.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
            {
                TurnerBaseUtils.checkAndUpdatePlayServices(m_activity);
            }
        }
    }

    private void startGeoLocationUpdates() {
        // The flag is set even when not connected, so onConnected or a later Resume can still
        // serve the request.
        m_bIsGeoLocationRequested = true;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Log.d(LOG_TAG, "startGeoLocationUpdates");
            LocationRequest request = LocationRequest.create();

            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // Per the fused API units: at least 3000 metres between updates, delivery batched for
            // at most 1000 ms, and at most one update in all.
            request.setSmallestDisplacement(3000);
            request.setMaxWaitTime(1000);
            request.setNumUpdates(1);
            request.setFastestInterval(1000);

            PendingResult<Status> pendingStatus = LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, this);
            pendingStatus.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    // A failed request that can be resolved by the user starts its resolution UI
                    // against the activity with request code 2; other statuses are ignored.
                    if (status.hasResolution()) {
                        try {
                            status.startResolutionForResult(m_activity, 2);
                        } catch (IntentSender.SendIntentException ie) {
                            Log.i(LOG_TAG, "SendIntentException:" + ie.getMessage());
                        }
                    }
                }
            });

        } else {
            Log.d(LOG_TAG, "startGeoLocationUpdates: GoogleApiClient not connected yet");
        }
    }

    private void reportGeoLocationToNative(boolean success, final double latitude, final double longitude)
    {
        // Posts only while a request is pending, so updates nobody asked for are dropped.
        if (m_bIsGeoLocationRequested)
        {
            Log.d(LOG_TAG, "postToEngineQueue for nativeOnGeoLocationObtained");
            final boolean fSuccess = success;
            // The native call runs from the engine queue instead of on the calling thread. The
            // result and coordinates are captured as finals for the Runnable.
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    nativeOnGeoLocationObtained(m_pNativePtr, fSuccess, latitude, longitude);
                }
            });

        }
        // Cleared on failure as well, so later locations are not reported until something sets the
        // flag again.
        m_bIsGeoLocationRequested = false;
    }

    /////////////////////////////////////////////////
    // native calls
    /////////////////////////////////////////////////

    private native long nativeOnCreate();
    private native void nativeOnGeoLocationObtained(long nativePtr, boolean success,double latitude, double longitude);
}
