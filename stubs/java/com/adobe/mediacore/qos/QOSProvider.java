/* Stand-in for Adobe TVSDK: measures playback from the events of the player it is attached to. */
package com.adobe.mediacore.qos;

import android.content.Context;
import android.os.SystemClock;

import com.adobe.mediacore.BufferingBeginEventListener;
import com.adobe.mediacore.BufferingEndEventListener;
import com.adobe.mediacore.EventListener;
import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerEvent;
import com.adobe.mediacore.MediaPlayerStatus;
import com.adobe.mediacore.ProfileChangeEventListener;
import com.adobe.mediacore.StatusChangeEventListener;

public class QOSProvider
{
    private final DeviceInformation deviceInformation;
    private MediaPlayer mediaPlayer;
    private long statusAt;
    private long timeToLoad;
    private long timeToStart;
    private long timeToFail;
    private long bitRate;
    private long bufferingBegin;
    private long bufferingTime;
    private long emptyBufferCount;

    private final StatusChangeEventListener statusListener = event -> {
        long now = SystemClock.elapsedRealtime();
        MediaPlayerStatus status = event.getStatus();
        if (status == MediaPlayerStatus.INITIALIZING)
        {
            statusAt = now;
        }
        else if (status == MediaPlayerStatus.INITIALIZED)
        {
            timeToLoad = now - statusAt;
        }
        else if (status == MediaPlayerStatus.PREPARED)
        {
            statusAt = now;
        }
        else if (status == MediaPlayerStatus.PLAYING && timeToStart == 0)
        {
            timeToStart = now - statusAt;
        }
        else if (status == MediaPlayerStatus.ERROR)
        {
            timeToFail = now - statusAt;
        }
    };
    private final ProfileChangeEventListener profileListener = event -> bitRate = event.getProfile().getBitRate();
    private final BufferingBeginEventListener bufferingBeginListener = event -> {
        emptyBufferCount++;
        bufferingBegin = SystemClock.elapsedRealtime();
    };
    private final BufferingEndEventListener bufferingEndListener = event -> bufferingTime += SystemClock.elapsedRealtime() - bufferingBegin;

    public QOSProvider(Context context)
    {
        deviceInformation = new DeviceInformation(context);
    }

    public void attachMediaPlayer(MediaPlayer player)
    {
        mediaPlayer = player;
        listen(true);
    }

    public void detachMediaPlayer()
    {
        if (mediaPlayer != null)
        {
            listen(false);
        }
        mediaPlayer = null;
    }

    private void listen(boolean add)
    {
        MediaPlayerEvent[] events = { MediaPlayerEvent.STATUS_CHANGED, MediaPlayerEvent.PROFILE_CHANGED, MediaPlayerEvent.BUFFERING_BEGIN, MediaPlayerEvent.BUFFERING_END };
        EventListener[] listeners = { statusListener, profileListener, bufferingBeginListener, bufferingEndListener };
        for (int i = 0; i < events.length; i++)
        {
            if (add)
            {
                mediaPlayer.addEventListener(events[i], listeners[i]);
            }
            else
            {
                mediaPlayer.removeEventListener(events[i], listeners[i]);
            }
        }
    }

    public DeviceInformation getDeviceInformation()
    {
        return deviceInformation;
    }

    /** The statistics so far, or null when no player is attached. */
    public PlaybackInformation getPlaybackInformation()
    {
        if (mediaPlayer == null)
        {
            return null;
        }
        long bufferLength = mediaPlayer.getBufferControlParameters().getPlayBufferTime() / 1000;
        return new PlaybackInformation(bitRate, timeToFail, timeToLoad, timeToStart, emptyBufferCount, bufferingTime, bufferLength);
    }
}
