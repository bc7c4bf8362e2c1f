/* Stand-in for Adobe TVSDK: a time range in ms, begin and duration. */
package com.adobe.mediacore.utils;

public class TimeRange
{
    private final long begin;
    private final long duration;

    public TimeRange(long begin, long duration)
    {
        this.begin = begin;
        this.duration = duration;
    }

    public long getBegin()
    {
        return begin;
    }

    public long getDuration()
    {
        return duration;
    }

    public long getEnd()
    {
        return begin + duration;
    }

    @Override
    public String toString()
    {
        return "[" + begin + ", " + getEnd() + "]";
    }
}
