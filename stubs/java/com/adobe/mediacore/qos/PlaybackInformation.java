/* Stand-in for Adobe TVSDK: playback statistics at one moment. */
package com.adobe.mediacore.qos;

public class PlaybackInformation
{
    private final long bitRate;
    private final long timeToFail;
    private final long timeToLoad;
    private final long timeToStart;
    private final long emptyBufferCount;
    private final long bufferingTime;
    private final long bufferLength;

    PlaybackInformation(long bitRate, long timeToFail, long timeToLoad, long timeToStart, long emptyBufferCount,
                        long bufferingTime, long bufferLength)
    {
        this.bitRate = bitRate;
        this.timeToFail = timeToFail;
        this.timeToLoad = timeToLoad;
        this.timeToStart = timeToStart;
        this.emptyBufferCount = emptyBufferCount;
        this.bufferingTime = bufferingTime;
        this.bufferLength = bufferLength;
    }

    public long getBitRate() { return bitRate; }
    public long getTimeToFail() { return timeToFail; }
    public long getTimeToLoad() { return timeToLoad; }
    public long getTimeToStart() { return timeToStart; }
    public long getEmptyBufferCount() { return emptyBufferCount; }
    /** The stand-in renders no frames, so none are dropped and no rate is measured. */
    public long getDroppedFrameCount() { return 0; }
    public double getFrameRate() { return 0; }
    public long getBufferingTime() { return bufferingTime; }
    /** Seconds of media the player keeps buffered while playing. */
    public long getBufferLength() { return bufferLength; }
}
