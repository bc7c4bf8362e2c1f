/* Stand-in for Adobe Media Heartbeat: keeps, in order, what it is told to track, with the playhead and QoS its delegate gives. */
package com.adobe.primetime.va.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaHeartbeat
{
    public enum Event
    {
        AdBreakStart, AdBreakComplete, AdStart, AdComplete, SeekStart, SeekComplete, BufferStart, BufferComplete,
        ChapterStart, ChapterComplete, BitrateChange
    }

    /** What the heartbeat asks of the player it reports on. */
    public interface MediaHeartbeatDelegate
    {
        MediaObject getQoSObject();

        Double getCurrentPlaybackTime();
    }

    private final MediaHeartbeatDelegate delegate;
    private final MediaHeartbeatConfig config;
    /** The tracked calls, each as "name@playhead values". */
    final List<String> tracked = new ArrayList<String>();

    public MediaHeartbeat(MediaHeartbeatDelegate delegate, MediaHeartbeatConfig config)
    {
        this.delegate = delegate;
        this.config = config;
    }

    /**
     * Unlike the real Media Heartbeat, which sends these calls to the tracking server named in its
     * config, the stub only appends each call to tracked as a string, and config is stored but
     * never read.
     */
    private void track(String name, Object values)
    {
        tracked.add(name + "@" + delegate.getCurrentPlaybackTime() + (values != null ? " " + values : ""));
    }

    private static MediaObject create(Object... keysAndValues)
    {
        MediaObject object = new MediaObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            object.setValue((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    public static MediaObject createMediaObject(String name, String mediaId, Double length, String streamType)
    {
        return create("name", name, "id", mediaId, "length", length, "streamType", streamType);
    }

    public static MediaObject createChapterObject(String name, Long position, Double length, Double startTime)
    {
        return create("name", name, "position", position, "length", length, "startTime", startTime);
    }

    public static MediaObject createAdBreakObject(String name, Long position, Double startTime)
    {
        return create("name", name, "position", position, "startTime", startTime);
    }

    public static MediaObject createAdObject(String name, String adId, Long position, Double length)
    {
        return create("name", name, "id", adId, "position", position, "length", length);
    }

    public static MediaObject createQoSObject(Long bitrate, Double startupTime, Double fps, Long droppedFrames)
    {
        return create("bitrate", bitrate, "startupTime", startupTime, "fps", fps, "droppedFrames", droppedFrames);
    }

    public void trackSessionStart(MediaObject mediaInfo, Map<String, String> contextData)
    {
        track("SessionStart", mediaInfo + " " + contextData);
    }

    public void trackSessionEnd()
    {
        track("SessionEnd", null);
    }

    public void trackPlay()
    {
        track("Play", null);
    }

    public void trackPause()
    {
        track("Pause", null);
    }

    public void trackComplete()
    {
        track("Complete", null);
    }

    /** A bit rate change also takes the QoS values of that moment. */
    public void trackEvent(Event event, MediaObject info, Map<String, String> contextData)
    {
        Object values = event == Event.BitrateChange ? delegate.getQoSObject() : info;
        track(event.name(), contextData != null ? values + " " + contextData : values);
    }
}
