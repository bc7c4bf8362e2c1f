/*
 * Keeps one static receiver slot. Registering empties the slot, then stores and registers a
 * receiver bound to the given activity. Each dream action that receiver gets is forwarded to that
 * activity's dream callbacks.
 */
package tv.milevex.youiengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Tells the engine activity when the device starts and stops dreaming (the screen saver). Only one
 * receiver is registered at a time: registering for a new activity unregisters the previous one.
 */
public class CYIDreamBroadcastReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = "CYIDreamBroadcastReceiver";

    private static CYIDreamBroadcastReceiver sRegisteredReceiver = null;

    private final CYIActivity mActivity;

    private CYIDreamBroadcastReceiver(CYIActivity activity)
    {
        mActivity = activity;
    }

    /**
     * Synchronized on the class, as unregister is, so the slot is never read and replaced by two
     * threads at once.
     */
    public static synchronized void registerDreamBroadcastReceiver(CYIActivity activity)
    {
        unregisterDreamBroadcastReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DREAMING_STARTED);
        filter.addAction(Intent.ACTION_DREAMING_STOPPED);
        sRegisteredReceiver = new CYIDreamBroadcastReceiver(activity);
        // The receiver is registered on the activity, so it has to be unregistered through that
        // same activity, which is why it keeps mActivity.
        activity.registerReceiver(sRegisteredReceiver, filter);
    }

    public static synchronized void unregisterDreamBroadcastReceiver()
    {
        if (sRegisteredReceiver != null)
        {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is no
                // longer registered; this is logged, and the slot is cleared either way.
                sRegisteredReceiver.mActivity.unregisterReceiver(sRegisteredReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "Dream receiver was not registered");
            }
            sRegisteredReceiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Actions other than the two in the filter pass through without effect.
        if (Intent.ACTION_DREAMING_STARTED.equals(action))
            mActivity.onDreamStarted();
        else if (Intent.ACTION_DREAMING_STOPPED.equals(action))
            mActivity.onDreamStopped();
    }
}
