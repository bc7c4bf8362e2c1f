/* Stand-in for comScore's ReducedRequirementsStreamingAnalytics: keeps, in order, what each session was told. */
package com.comscore.streaming;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One streaming session. There is no comScore server here: each play and stop is kept as an
 * Event (what was told, its metadata and its type) and the session's current state follows it.
 */
public class ReducedRequirementsStreamingAnalytics
{
    public static final String STATE_IDLE = "idle";
    public static final String STATE_PLAYING_ADVERTISEMENT = "playingAdvertisement";
    public static final String STATE_PLAYING_CONTENT = "playingContent";

    /** One call the session was given. */
    public static final class Event
    {
        public final String name;
        public final Map<String, String> metadata;
        public final int type;

        Event(String name, Map<String, String> metadata, int type)
        {
            this.name = name;
            this.metadata = metadata;
            this.type = type;
        }
    }

    private final List<Event> mEvents = new ArrayList<Event>();
    private String mState = STATE_IDLE;

    public ReducedRequirementsStreamingAnalytics()
    {
    }

    public synchronized void playVideoAdvertisement(HashMap<String, String> metadata, int adType)
    {
        mEvents.add(new Event("playVideoAdvertisement", new HashMap<String, String>(metadata), adType));
        mState = STATE_PLAYING_ADVERTISEMENT;
    }

    public synchronized void playVideoContentPart(HashMap<String, String> metadata, int contentType)
    {
        mEvents.add(new Event("playVideoContentPart", new HashMap<String, String>(metadata), contentType));
        mState = STATE_PLAYING_CONTENT;
    }

    public synchronized void stop()
    {
        mEvents.add(new Event("stop", new HashMap<String, String>(), 0));
        mState = STATE_IDLE;
    }

    public synchronized List<Event> getEvents()
    {
        return new ArrayList<Event>(mEvents);
    }

    public synchronized String getState()
    {
        return mState;
    }
}
