/* Stand-in for Google Play services' GoogleApiClient: connects when the device's Play services are available, else reports why not. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

/**
 * Disconnected, connecting, connected. connect() asks the device's Play services state
 * (GoogleApiAvailability) on the main thread: available connects and calls onConnected; otherwise
 * the client stays disconnected and onConnectionFailed gets the error, with the store page as its
 * resolution where the device can open it.
 */
public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile int mState = DISCONNECTED;

    private GoogleApiClient(Builder builder)
    {
        mContext = builder.mContext;
        mCallbacks = builder.mCallbacks;
        mFailedListeners = builder.mFailedListeners;
    }

    public Context getContext()
    {
        return mContext;
    }

    public boolean isConnected()
    {
        return mState == CONNECTED;
    }

    /**
     * Nothing here ever disconnects or suspends, so onConnectionSuspended is never called; the
     * real client has disconnect() and reports lost connections.
     */
    public synchronized void connect()
    {
        if (mState != DISCONNECTED)
        {
            return;
        }
        mState = CONNECTING;
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                int status = availability.isGooglePlayServicesAvailable(mContext);
                if (status == ConnectionResult.SUCCESS)
                {
                    mState = CONNECTED;
                    for (ConnectionCallbacks callbacks : mCallbacks)
                    {
                        callbacks.onConnected(null);
                    }
                }
                else
                {
                    mState = DISCONNECTED;
                    ConnectionResult result = new ConnectionResult(status,
                            availability.getErrorResolutionIntent(mContext, status));
                    for (OnConnectionFailedListener listener : mFailedListeners)
                    {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public static final class Builder
    {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context)
        {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
        {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            mFailedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api)
        {
            // The api is ignored here; the real builder connects only the APIs added.
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(this);
        }
    }
}
