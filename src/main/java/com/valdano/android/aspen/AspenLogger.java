/*
 * Writes named events with their data to Android's log at info level. Each line starts with the
 * app's package name and a property name, both fixed when the logger is built.
 */
package com.valdano.android.aspen;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Logs the named events of one app property with their data. */
public class AspenLogger
{
    private static final String TAG = "AspenLogger";

    private final String packageName;
    private final String propertyName;

    public AspenLogger(Context context, String propertyName)
    {
        this.packageName = context.getPackageName();
        this.propertyName = propertyName;
    }

    /** Writes one event line: app, property, event name and data. */
    public void logEvent(String eventName, Map<String, Object> data)
    {
        // The fields are joined with pipes, and the map prints through its own toString. A null
        // map or a null event name prints as the text null.
        Log.i(TAG, packageName + "|" + propertyName + "|" + eventName + "|" + data);
    }
}
