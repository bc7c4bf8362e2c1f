/* Stand-in for ExoPlayer r1's player (not served): a small state machine over its renderers, with a playback clock; decodes nothing. */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * prepare() loads the renderers' sources on a loading thread, then goes from preparing through
 * buffering to ready; while ready and playing, the position follows the clock and the enabled
 * renderers work about every 10 ms, until the position reaches the duration (ended). State
 * changes and errors reach the listeners on the looper of the thread that made the player.
 */
final class ExoPlayerImpl implements ExoPlayer
{
    private static final long WORK_INTERVAL_MS = 10;
    private static final long IDLE_WORK_INTERVAL_MS = 1000;

    private final Handler eventHandler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();
    private final int[] selectedTracks;
    private TrackRenderer[] renderers;
    private boolean prepared;
    private int generation;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    private long positionMs;
    private long positionSinceMs;

    /**
     * Renderer work runs here on the looper that listeners are told on, unlike ExoPlayer r1, which
     * does renderer work on its own playback thread.
     */
    private final Runnable work = new Runnable()
    {
        @Override
        public void run()
        {
            doSomeWork();
        }
    };

    /**
     * minBufferMs and minRebufferMs are ignored here, unlike ExoPlayer r1, which uses them as the
     * media that must be buffered before playback starts or resumes after a seek, and before it
     * resumes after the buffer runs dry.
     */
    ExoPlayerImpl(int rendererCount, int minBufferMs, int minRebufferMs)
    {
        Looper looper = Looper.myLooper();
        eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        selectedTracks = new int[rendererCount];
    }

    @Override
    public void addListener(Listener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public synchronized void prepare(TrackRenderer... renderers)
    {
        stopRenderers();
        this.renderers = renderers;
        final int preparing = ++generation;
        final long startUs = positionMs * 1000;
        setState(STATE_PREPARING);
        final TrackRenderer[] toPrepare = renderers;
        Thread loader = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                IOException error = null;
                try
                {
                    for (TrackRenderer renderer : toPrepare)
                    {
                        renderer.prepare(startUs);
                    }
                }
                catch (IOException e)
                {
                    error = e;
                }
                onPrepared(preparing, error);
            }
        }, "ExoPlayerLoader");
        loader.setDaemon(true);
        loader.start();
    }

    private synchronized void onPrepared(int preparing, IOException error)
    {
        if (preparing != generation)
        {
            return;
        }
        if (error != null)
        {
            notifyError(new ExoPlaybackException(error));
            stop();
            return;
        }
        prepared = true;
        durationMs = UNKNOWN_TIME;
        for (int i = 0; i < renderers.length; i++)
        {
            long durationUs = renderers[i].getDurationUs();
            if (durationUs != TrackRenderer.UNKNOWN_TIME_US)
            {
                durationMs = Math.max(durationMs, durationUs / 1000);
            }
            enableSelected(i);
        }
        setState(STATE_BUFFERING);
        setState(STATE_READY);
        scheduleWork(0);
    }

    @Override
    public synchronized int getTrackCount(int rendererIndex)
    {
        return prepared ? renderers[rendererIndex].getTrackCount() : 0;
    }

    @Override
    public synchronized MediaFormat getTrackFormat(int rendererIndex, int trackIndex)
    {
        return renderers[rendererIndex].getFormat(trackIndex);
    }

    @Override
    public synchronized void setSelectedTrack(int rendererIndex, int trackIndex)
    {
        if (selectedTracks[rendererIndex] != trackIndex)
        {
            selectedTracks[rendererIndex] = trackIndex;
            if (prepared)
            {
                renderers[rendererIndex].disable();
                enableSelected(rendererIndex);
            }
        }
    }

    @Override
    public synchronized int getSelectedTrack(int rendererIndex)
    {
        return selectedTracks[rendererIndex];
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady)
    {
        if (this.playWhenReady != playWhenReady)
        {
            positionMs = getCurrentPosition();
            positionSinceMs = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
            notifyState();
            eventHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    for (Listener listener : listeners)
                    {
                        listener.onPlayWhenReadyCommitted();
                    }
                }
            });
            scheduleWork(0);
        }
    }

    @Override
    public synchronized void seekTo(long seekPositionMs)
    {
        boolean playing = state == STATE_READY || state == STATE_ENDED;
        if (playing)
        {
            setState(STATE_BUFFERING);
        }
        positionMs = durationMs == UNKNOWN_TIME ? seekPositionMs : Math.min(seekPositionMs, durationMs);
        positionSinceMs = SystemClock.elapsedRealtime();
        if (playing)
        {
            setState(STATE_READY);
            scheduleWork(0);
        }
    }

    @Override
    public synchronized void stop()
    {
        stopRenderers();
        if (state != STATE_IDLE)
        {
            setState(STATE_IDLE);
        }
    }

    @Override
    public synchronized void release()
    {
        stopRenderers();
        state = STATE_IDLE;
        listeners.clear();
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message)
    {
        // The message is handled at once on the calling thread, unlike ExoPlayer r1, which hands
        // it to its playback thread and returns before it is handled.
        try
        {
            target.handleMessage(messageType, message);
        }
        catch (ExoPlaybackException e)
        {
            notifyError(e);
        }
    }

    @Override
    public synchronized long getDuration()
    {
        return durationMs;
    }

    @Override
    public synchronized long getCurrentPosition()
    {
        long position = positionMs;
        if (state == STATE_READY && playWhenReady)
        {
            position += SystemClock.elapsedRealtime() - positionSinceMs;
        }
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    /** The stand-in loads no media samples ahead, so how far it has buffered is not known. */
    @Override
    public long getBufferedPosition()
    {
        return UNKNOWN_TIME;
    }

    /** One step of playback: the renderers work at the position, and the end of the media ends it. */
    private synchronized void doSomeWork()
    {
        if (state != STATE_READY)
        {
            return;
        }
        long position = getCurrentPosition();
        for (TrackRenderer renderer : renderers)
        {
            renderer.doSomeWork(position * 1000, SystemClock.elapsedRealtime() * 1000);
        }
        if (durationMs != UNKNOWN_TIME && position >= durationMs)
        {
            positionMs = durationMs;
            setState(STATE_ENDED);
            return;
        }
        scheduleWork(playWhenReady ? WORK_INTERVAL_MS : IDLE_WORK_INTERVAL_MS);
    }

    private void scheduleWork(long delayMs)
    {
        eventHandler.removeCallbacks(work);
        eventHandler.postDelayed(work, delayMs);
    }

    private void enableSelected(int rendererIndex)
    {
        int track = selectedTracks[rendererIndex];
        if (track >= 0 && track < renderers[rendererIndex].getTrackCount())
        {
            renderers[rendererIndex].enable(track, getCurrentPosition() * 1000);
        }
    }

    private void stopRenderers()
    {
        generation++;
        eventHandler.removeCallbacks(work);
        if (renderers != null && prepared)
        {
            for (TrackRenderer renderer : renderers)
            {
                renderer.disable();
            }
        }
        prepared = false;
        durationMs = UNKNOWN_TIME;
        positionMs = 0;
    }

    private void setState(int newState)
    {
        if (newState == STATE_READY || state == STATE_READY)
        {
            positionMs = getCurrentPosition();
            positionSinceMs = SystemClock.elapsedRealtime();
        }
        state = newState;
        notifyState();
    }

    private void notifyState()
    {
        final boolean notifiedPlayWhenReady = playWhenReady;
        final int notifiedState = state;
        eventHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (Listener listener : listeners)
                {
                    listener.onPlayerStateChanged(notifiedPlayWhenReady, notifiedState);
                }
            }
        });
    }

    private void notifyError(final ExoPlaybackException error)
    {
        eventHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (Listener listener : listeners)
                {
                    listener.onPlayerError(error);
                }
            }
        });
    }
}
