/* Stand-in for Adobe TVSDK: a seek event: where playback is and where it was asked to go, in local ms. */
package com.adobe.mediacore;

public class SeekEvent
{
    private final long actualPosition;
    private final long desiredPosition;

    public SeekEvent(long actualPosition, long desiredPosition)
    {
        this.actualPosition = actualPosition;
        this.desiredPosition = desiredPosition;
    }

    public long getActualPosition()
    {
        return actualPosition;
    }

    public long getDesiredPosition()
    {
        return desiredPosition;
    }
}
