/*
 * Sends one broadcast carrying the app's package name, a fixed capability value and the current
 * signed-in flag. The private constructor leaves broadcast as the only entry point.
 */
package com.valdano.base;

import android.content.Context;
import android.content.Intent;

/**
 * Answers a capability request: broadcasts what this app can do on a screen (take casts under its
 * casting app id) and whether the user is signed in.
 */
public class CustomIntentBroadcaster
{
    /** The request the launcher sends; the app's CapabilityRequestReceiver listens for it. */
    public static final String ACTION_CAPABILITY_REQUEST = "tv.belsario.screen.launcher.action.CAPABILITY_REQUEST";
    /** The answer this app sends. */
    public static final String ACTION_CAPABILITY_RESPONSE = "tv.belsario.screen.launcher.action.CAPABILITY_RESPONSE";

    /**
     * These are the extra keys the response is read by. Renaming one changes the contract with the
     * receiver.
     */
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_CAPABILITY = "capability";
    public static final String EXTRA_SIGNED_IN = "isSignedIn";

    private static final String TAG = "CustomIntentBroadcaster";

    private CustomIntentBroadcaster()
    {
    }

    public static void broadcast(Context context)
    {
        // The signed-in state is read at send time, so each request gets the value current then.
        boolean bSignedIn = ApplicationActivity.IsSignedIn();
        Log.d(TAG, "broadcast: signed in " + bSignedIn);

        // The action is the response action, not the request action, so this class does not
        // trigger itself.
        Intent intent = new Intent(ACTION_CAPABILITY_RESPONSE);
        intent.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(EXTRA_CAPABILITY, "YOUR_BELSARIO_APP_ID");
        intent.putExtra(EXTRA_SIGNED_IN, bSignedIn);
        context.sendBroadcast(intent);
    }
}
