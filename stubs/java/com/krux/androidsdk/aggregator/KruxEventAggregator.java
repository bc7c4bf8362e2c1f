/* Stand-in for the Krux SDK's KruxEventAggregator: keeps its configuration and the events fired, in order. */
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Event aggregator. With no Krux server here, each fired event is kept (uid and a copy of its
 * attributes) and can be read back with firedEvents().
 */
public final class KruxEventAggregator
{
    /** Receives the user's segments; none come, as there is no server. */
    public interface SegmentsListener
    {
    }

    /** One fired event. */
    public static final class Event
    {
        public final String uid;
        public final Bundle attributes;

        Event(String uid, Bundle attributes)
        {
            this.uid = uid;
            this.attributes = attributes;
        }
    }

    private static String sConfigId;
    private static boolean sAdvertisingIdProvider;
    private static final List<Event> sEvents = new ArrayList<Event>();

    private KruxEventAggregator()
    {
    }

    public static synchronized void initialize(Context context, String configId, SegmentsListener listener, boolean isAAIDProvider)
    {
        sConfigId = configId;
        sAdvertisingIdProvider = isAAIDProvider;
    }

    /** Keeps the event; before initialize it is dropped, as the SDK has no configuration to send it with. */
    public static synchronized void fireEvent(String uid, Bundle attributes)
    {
        if (sConfigId == null)
        {
            return;
        }
        sEvents.add(new Event(uid, attributes == null ? new Bundle() : new Bundle(attributes)));
    }

    public static synchronized String getConfigId()
    {
        return sConfigId;
    }

    public static synchronized boolean isAdvertisingIdProvider()
    {
        return sAdvertisingIdProvider;
    }

    public static synchronized List<Event> firedEvents()
    {
        return new ArrayList<Event>(sEvents);
    }
}
