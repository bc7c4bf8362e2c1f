/* Stand-in for Adobe TVSDK: where an ad break goes, in content time (ms); a duration of -1 is open. */
package com.adobe.mediacore.timeline;

public class Placement
{
    /** Sent to the engine by ordinal. */
    public enum Type
    {
        PRE_ROLL, MID_ROLL, POST_ROLL, SERVER_MAP, CUSTOM_TIME_RANGES
    }

    public enum Mode
    {
        DEFAULT, INSERT, REPLACE
    }

    private final Type type;
    private final long time;
    private final long duration;
    private final Mode mode;

    public Placement(Type type, long time, long duration, Mode mode)
    {
        this.type = type;
        this.time = time;
        this.duration = duration;
        this.mode = mode;
    }

    public Type getType()
    {
        return type;
    }

    public long getTime()
    {
        return time;
    }

    public long getDuration()
    {
        return duration;
    }
}
