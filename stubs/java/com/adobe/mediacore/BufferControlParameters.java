/* Stand-in for Adobe TVSDK: how much to buffer before and during play (ms). */
package com.adobe.mediacore;

public class BufferControlParameters
{
    private final long initialBufferTime;
    private final long playBufferTime;

    private BufferControlParameters(long initialBufferTime, long playBufferTime)
    {
        this.initialBufferTime = initialBufferTime;
        this.playBufferTime = playBufferTime;
    }

    public static BufferControlParameters createDual(long initialBufferTime, long playBufferTime)
    {
        return new BufferControlParameters(initialBufferTime, playBufferTime);
    }

    public long getInitialBufferTime()
    {
        return initialBufferTime;
    }

    public long getPlayBufferTime()
    {
        return playBufferTime;
    }
}
