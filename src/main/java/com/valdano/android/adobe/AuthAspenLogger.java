/*
 * Holds one shared AspenLogger for the sign-in flow's events. getInstance makes the single
 * instance lazily, initialize creates the logger, and postAspenEventItem forwards events to it.
 * All three run under a lock, so a post never sees a half-set logger.
 */
package com.valdano.android.adobe;

import android.content.Context;

import com.valdano.android.aspen.AspenLogger;

import java.util.Map;

/** The sign-in events' logger: one AspenLogger for the property that Authentication was set up for. */
public class AuthAspenLogger
{
    private static AuthAspenLogger instance;

    private AspenLogger aspenLogger;

    public static synchronized AuthAspenLogger getInstance()
    {
        if (instance == null)
        {
            instance = new AuthAspenLogger();
        }
        return instance;
    }

    /** Starts logging for the property and returns its logger. */
    public synchronized AspenLogger initialize(Context context, String propertyName)
    {
        // Each call replaces the logger, so later events go to the property initialized last.
        aspenLogger = new AspenLogger(context, propertyName);
        return aspenLogger;
    }

    /** Logs an event with its data (none when null); nothing before initialize. */
    public synchronized void postAspenEventItem(String eventName, Map<String, Object> data)
    {
        if (aspenLogger != null)
        {
            aspenLogger.logEvent(eventName, data);
        }
    }
}
