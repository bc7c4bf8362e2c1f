/*
 * Drives an ExoPlayer instance on behalf of a native video engine, which calls the underscore
 * methods and gets state, size and error callbacks through the three native methods, each keyed by
 * the stored native pointer. Preparing builds a view stack (a positioned container holding a
 * SurfaceView with a SubtitleLayout above it), creates the player and asks a renderer builder for
 * renderers. CYIRendererListener then prepares the player, hands it the surface and turns captions
 * off. View and player setup runs on the UI thread, while getters, seeking, muting and most track
 * selection act on the calling thread. CYILifecycleListener removes the views on activity pause
 * and rebuilds them on resume, restoring position and track choices.
 */
package tv.milevex.youiengine.player;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.util.Util;

import java.util.Collections;
import java.util.List;

import tv.milevex.youiengine.CYIActivity;

public class CYIExoPlayer
{
    /**
     * The native side passes a type as an index into videoTypeValues, so constant order matters;
     * only HLS picks a different renderer builder.
     */
    private enum VideoType
    {
        HLS, SMOOTH_STREAMING, DASH, OTHER
    }

    private static final String LOG_TAG = "CYIExoPlayer";

    /**
     * These indices must match the argument order of exoPlayer.prepare in onRenderersAvailable:
     * video, audio, then text.
     */
    private static final int RENDERER_COUNT                   = 3;
    private static final int VIDEO_RENDERER_INDEX             = 0;
    private static final int AUDIO_RENDERER_INDEX             = 1;
    private static final int TEXT_RENDERER_INDEX              = 2;
    /**
     * Used as both the minimum buffer and minimum rebuffer duration when the player is created,
     * and reported in every Statistics result.
     */
    private static final int MIN_BUFFER_LENGTH_MS             = 2500;
    /**
     * Cached so that index lookups do not copy the array each time; an index outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    static final         VideoType[] videoTypeValues          = VideoType.values();

    /**
     * Outer view that gets inserted into the activity's main layout; _setVideoRectangle positions
     * the inner container inside it.
     */
    private AbsoluteLayout             videoPositionParent;
    private FrameLayout                videoAndSubtitleContainer;
    private CYIAbstractRendererBuilder rendererBuilder;
    private ExoPlayer                  exoPlayer;
    private CYIExoPlayerListener       exoPlayerEventListener;
    private MediaCodecAudioTrackRenderer audioRenderer;
    private MediaCodecVideoTrackRenderer videoRenderer;
    private Handler                      mainHandler;
    private String userAgent;
    private CYIActivity activity;
    private SurfaceView surface;
    private SubtitleLayout subtitleLayout;
    /**
     * Passed back as the first argument of every native callback so the engine can find its player
     * object.
     */
    private long nativePointer;

    /**
     * Written by CYIExoPlayerListener on each state change and read on activity pause to decide
     * whether the player must be rebuilt.
     */
    private boolean inPreparePlayerState = false;

    /**
     * Set when a pause interrupts preparation; the next resume clears it and rebuilds the player
     * from currentURL and currentVideoType.
     */
    private boolean shouldPrepareOnResume = false;
    private String currentURL;
    private int    currentVideoType;

    // Retain seek time, audio track and text track when we onPause
    private long onResumeSeekTime;
    private int  onResumeAudioTrack;
    private int  onResumeTextTrack;

    /**
     * Holds only 1.0 or 0.0, set by _mute, and outlives renderer changes so mute can be reapplied
     * to a new audio renderer.
     */
    private float volume = 1.0f;

    private CYILifecycleListener lifecycleListener = new CYILifecycleListener();


    /**
     * Builds the two container views on the UI thread but attaches nothing; they first enter the
     * activity's layout in createAndAttachSurface.
     */
    public CYIExoPlayer(CYIActivity a_activity, long a_nativePointer)
    {
        activity      = a_activity;
        nativePointer = a_nativePointer;
        userAgent     = Util.getUserAgent(activity, "CYIExoPlayer");
        // Main-looper handler given to the renderer builders for their callbacks.
        mainHandler   = new Handler(Looper.getMainLooper());

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                videoPositionParent = new AbsoluteLayout(activity);
                videoPositionParent.setLayoutAnimation(null);

                videoAndSubtitleContainer = new FrameLayout(activity);
                videoAndSubtitleContainer.setLayoutAnimation(null);

                videoPositionParent.addView(videoAndSubtitleContainer);
            }
        });
    }

    /**
     * Releases surface for player. Called when our activity is paused or the player is stopped.
     */
    private void releaseSurface()
    {
        // Undoes createAndAttachSurface; the outer view must be detached here because adding a
        // view that already has a parent throws IllegalStateException on the next attach.
        videoAndSubtitleContainer.removeView(surface);

        surface = null;

        videoAndSubtitleContainer.removeView(subtitleLayout);

        subtitleLayout = null;

        final ViewGroup parent = activity.getMainLayout();

        parent.removeView(videoPositionParent);
    }

    /**
     * Creates and attaches surface for player. Called when a video is prepared or our activity is resumed.
     */
    private void createAndAttachSurface()
    {
        // A new SurfaceView is made on every attach because releaseSurface discards the old one.
        surface = new SurfaceView(activity);

        // The surface is added before the subtitle layout, so the FrameLayout draws subtitles on
        // top of the video.
        videoAndSubtitleContainer.addView(surface);

        final ViewGroup parent = activity.getMainLayout();

        // Index 0 places the video behind the main layout's other children.
        parent.addView(videoPositionParent, 0);

        surface.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        subtitleLayout = new SubtitleLayout(activity);

        subtitleLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        videoAndSubtitleContainer.addView(subtitleLayout);

        // Must follow the creation of subtitleLayout, which configureSubtitles dereferences.
        configureSubtitles();
    }

    private void configureSubtitles()
    {
        final CaptionStyleCompat style;
        final float fontScale;

        // CaptioningManager exists only from KitKat on; older devices fall back to the default
        // style at scale 1.0.
        if (Util.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            final CaptioningManager captioningManager = (CaptioningManager) activity.getSystemService(Context.CAPTIONING_SERVICE);

            style     = CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
            fontScale = captioningManager.getFontScale();
        }
        else
        {
            style     = CaptionStyleCompat.DEFAULT;
            fontScale = 1.0f;
        }

        subtitleLayout.setStyle(style);
        // The text height fraction grows with the user's caption font scale, for example a scale
        // of 1.5 gives about 0.08.
        subtitleLayout.setFractionalTextSize(0.0533f * fontScale);
    }

    /**
     * Called internally to create player and ready it for later operations
     */
    public void createAndInitializeExoplayer(String url, int videoType)
    {
        // The lookup runs before any state changes, so a bad index throws without releasing the
        // current player.
        final VideoType type = videoTypeValues[videoType];

        // If a player already exists, release it before making a new one
        if (exoPlayer != null) exoPlayer.release();

        exoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT, MIN_BUFFER_LENGTH_MS, MIN_BUFFER_LENGTH_MS);

        exoPlayerEventListener = new CYIExoPlayerListener();

        // SMOOTH_STREAMING, DASH and OTHER all share CYIDefaultRendererBuilder.
        if (type == VideoType.HLS)
        {
            rendererBuilder = new CYIHLSRendererBuilder(activity, userAgent, mainHandler, new CYIRendererListener(), new CYIMediaCodecVideoListener(), new CYITextRenderer());
        }
        else
        {
            rendererBuilder = new CYIDefaultRendererBuilder(activity, userAgent, mainHandler, new CYIRendererListener(), new CYIMediaCodecVideoListener(), new CYITextRenderer());
        }

        rendererBuilder.requestRenderers(url);
    }

    /**
     * Stores the URL and type so the lifecycle listener can rebuild the player if a pause cuts
     * preparation short.
     */
    public void _prepareVideo(final String uri, final int typeIndex)
    {

        currentURL = uri;
        currentVideoType = typeIndex;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The surface is created before the player, so onRenderersAvailable finds a
                // surface to send to the video renderer. A prepare without a stop first takes
                // down the views of the last one.
                if (surface != null) releaseSurface();
                createAndAttachSurface();
                createAndInitializeExoplayer(uri, typeIndex);


                // Registered only after the player exists, because onActivityPaused uses exoPlayer
                // without a null check.
                activity.addLifecycleListener(lifecycleListener);

            }
        });

    }

    public void _playVideo()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                exoPlayer.setPlayWhenReady(true);
            }
        });
    }

    public void _pauseVideo()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                exoPlayer.setPlayWhenReady(false);
            }
        });
    }

    /**
     * AbsoluteLayout.LayoutParams takes width, height, x and y, so (x 100, y 50, w 640, h 360)
     * puts a 640 by 360 video with its top-left corner at 100, 50.
     */
    public void _setVideoRectangle(final int x, final int y, final int w, final int h)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                videoAndSubtitleContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
            }
        });
    }

    /**
     * ExoPlayer.UNKNOWN_TIME, as with live or not yet loaded streams, is reported as a duration of
     * 0.
     */
    public long _getVideoDuration()
    {
        // The engine thread may ask before the UI thread has made the player.
        if (exoPlayer == null) return 0;
        return exoPlayer.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0 : exoPlayer.getDuration();
    }

    public long _getCurrentTime()
    {
        if (exoPlayer == null) return 0;
        return exoPlayer.getCurrentPosition();
    }

    public void _seek(long timeInMilliseconds)
    {
        if (exoPlayer == null) return;
        exoPlayer.seekTo(timeInMilliseconds);
    }

    /**
     * An exact float comparison is enough because volume only ever holds 0.0 or 1.0.
     */
    public boolean _isMuted()
    {
        return Float.compare(0.0f, volume) == 0;
    }

    /**
     * The volume is stored even without an audio renderer; setAudioRenderer sends it once one
     * arrives, and audioRenderer is only set after exoPlayer exists.
     */
    public void _mute(boolean mute)
    {
        volume = mute ? 0.0f : 1.0f;

        if (audioRenderer != null)
        {
            exoPlayer.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, volume);
        }
    }

    /**
     * Only the muted state is re-sent to a new renderer; an unmuted volume of 1.0 is not sent.
     */
    public void setAudioRenderer(MediaCodecAudioTrackRenderer audioRenderer)
    {
        this.audioRenderer = audioRenderer;

        if (_isMuted())
        {
            _mute(true);
        }
    }

    public int _getAudioTrackCount()
    {
        if (exoPlayer == null) return 0;
        return exoPlayer.getTrackCount(AUDIO_RENDERER_INDEX);
    }

    /**
     * Returns an empty string for an index out of range, a missing format or an untagged track;
     * with no player the count is 0, so every index falls out of range.
     */
    public String _getAudioTrackLanguage(int index)
    {
        String track = "";

        int nTrackCount = _getAudioTrackCount();

        if ((index >= 0) && (index < nTrackCount))
        {
            MediaFormat mediaFormat = exoPlayer.getTrackFormat(AUDIO_RENDERER_INDEX, index);

            if (mediaFormat == null)
            {
                track = "";
            }
            else if (mediaFormat.language == null)
            {
                track = "";
            }
            else
            {
                track = mediaFormat.language;
            }
        }
        return track;
    }

    /**
     * Selection happens on the calling thread; an index outside the current track count, including
     * any index when no player exists, returns false and changes nothing.
     */
    public boolean _selectAudioTrack(int index)
    {
        boolean selected = true;

        int nTrackCount = _getAudioTrackCount();

        if ((index >= 0) && (index < nTrackCount))
        {
            exoPlayer.setSelectedTrack(AUDIO_RENDERER_INDEX, index);
        }
        else
        {
            selected = false;
        }

        return selected;
    }

    /**
     * A selected index at or past the track count maps to -1, so with no tracks a default
     * selection of 0 reads as -1; a disabled selection passes through unchanged.
     */
    public int _getActiveAudioTrack()
    {
        if (exoPlayer == null) return -1;
        int nTracks = _getAudioTrackCount();
        int index   = exoPlayer.getSelectedTrack(AUDIO_RENDERER_INDEX);

        if (index >= nTracks)
        {
            index = -1;
        }
        return index;
    }

    /**
     * Clearing the cues first keeps the last caption from staying on screen once the text track is
     * disabled.
     */
    public void _disableClosedCaptions()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (subtitleLayout != null)
                {
                    subtitleLayout.setCues(Collections.<Cue>emptyList());
                }

                exoPlayer.setSelectedTrack(TEXT_RENDERER_INDEX, ExoPlayer.TRACK_DISABLED);
            }
        });
    }

    public int _getClosedCaptionsTrackCount()
    {
        if (exoPlayer == null) return 0;
        return exoPlayer.getTrackCount(TEXT_RENDERER_INDEX);
    }

    public String _getClosedCaptionsTrackLanguage(int index)
    {
        String track = "";

        int nTrackCount = _getClosedCaptionsTrackCount();

        if ((index >= 0) && (index < nTrackCount))
        {
            MediaFormat mediaFormat = exoPlayer.getTrackFormat(TEXT_RENDERER_INDEX, index);

            if (mediaFormat == null)
            {
                track = "";
            }
            else if (mediaFormat.language == null)
            {
                track = "";
            }
            else
            {
                track = mediaFormat.language;
            }
        }
        return track;
    }

    /**
     * Cues are cleared on the UI thread even when the index is rejected, while the track itself is
     * set on the calling thread.
     */
    public boolean _selectClosedCaptionsTrack(int index)
    {
        boolean selected = true;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (subtitleLayout != null)
                {
                    subtitleLayout.setCues(Collections.<Cue>emptyList());
                }
            }
        });

        int nTrackCount = _getClosedCaptionsTrackCount();

        if ((index >= 0) && (index < nTrackCount))
        {
            exoPlayer.setSelectedTrack(TEXT_RENDERER_INDEX, index);
        }
        else
        {
            selected = false;
        }

        return selected;
    }

    public int _getActiveClosedCaptionsTrack()
    {
        if (exoPlayer == null) return -1;
        int nTracks = _getClosedCaptionsTrackCount();
        int index   = exoPlayer.getSelectedTrack(TEXT_RENDERER_INDEX);

        if (index >= nTracks)
        {
            index = -1;
        }
        return index;
    }

    public String _getVersion()
    {
        return "1.5.11";
    }

    /**
     * Fields the player cannot supply keep their -1 (or false) defaults; bitrates in bits per
     * second become Kbps, for example 2,500,000 gives 2500.
     */
    public Statistics _getStatistics()
    {
        Statistics statistics = new Statistics();

        if (exoPlayer != null && rendererBuilder != null)
        {
            statistics.bIsLive = rendererBuilder.isLive();

            long defaultBitrate = rendererBuilder.getDefaultBitrate();

            if (defaultBitrate >= 0)
            {
                statistics.fDefaultBitrateKbps = defaultBitrate / 1000f;
            }

            long currentBitrate = rendererBuilder.getCurrentBitrate();

            if (currentBitrate >= 0)
            {
                statistics.fBitrateKbps = currentBitrate / 1000f;
            }

            long bufferedPosition = exoPlayer.getBufferedPosition();

            if (bufferedPosition != ExoPlayer.UNKNOWN_TIME)
            {
                // The buffer ahead of playback, for example 12000 ms buffered minus 9500 ms played
                // is 2500 ms, clamped to 0 if negative.
                float fbufferLength = bufferedPosition - exoPlayer.getCurrentPosition();

                statistics.fBufferLengthMs = (fbufferLength > 0) ? fbufferLength : 0;
            }

            CYIMediaCodecVideoTrackRenderer videoRenderer = rendererBuilder.getVideoRenderer();

            if (videoRenderer != null)
            {
                statistics.fFramesPerSecond = videoRenderer.getCurrentFPS();
            }
        }

        statistics.fMinimumBufferLengthMs = MIN_BUFFER_LENGTH_MS;

        return statistics;
    }

    /**
     * Stops the player and detaches its surface.
     */
    public void _stop()
    {
        if (exoPlayer != null) exoPlayer.stop();

        // Dropping the builder turns _getStatistics and _setMaxBitrate into no-ops until the next
        // prepare.
        rendererBuilder = null;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Unregistering stops pause and resume from touching views and the player after a
                // stop.
                activity.removeLifecycleListener(lifecycleListener);
                releaseSurface();
            }
        });
    }

    /**
     * Calls release() on the player, which is a teardown for the player. To use again, we'd have to create a new instance.
     */
    public void _cleanup()
    {
        if (exoPlayer != null)
        {
            exoPlayer.release();
        }
    }

    /**
     * Has an effect only between prepare and stop, while a renderer builder exists.
     */
    public void _setMaxBitrate(long maxBitrate)
    {
        if (rendererBuilder != null)
        {
            rendererBuilder.setMaxBitrate(maxBitrate);
        }
    }

    native void nativeOnVideoSizeChanged(long m_nativePointer, int width, int height);

    native void nativeOnPlayerStateChanged(long m_nativePointer, boolean playWhenReady, int playbackState);

    native void nativeOnPlayerError(long m_nativePointer, String errorString);

    /**
     * Listens to player events and forwards native versions of the commands.
     */
    class CYIExoPlayerListener implements ExoPlayer.Listener
    {
        /**
         * Every state change reaches native code first; the prepare flag then tracks whether the
         * player is still in STATE_PREPARING.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
        {
            nativeOnPlayerStateChanged(nativePointer, playWhenReady, playbackState);

            if (playbackState == ExoPlayer.STATE_PREPARING)
            {
                inPreparePlayerState = true;
            }
            else
            {
                inPreparePlayerState = false;
            }
        }

        @Override
        public void onPlayWhenReadyCommitted()
        {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error)
        {
            nativeOnPlayerError(nativePointer, error.getMessage());
        }
    }

    /**
     * Prepares the player once renderers are available.
     */
    class CYIRendererListener implements CYIAbstractRendererBuilder.Listener
    {
        /**
         * The argument order to prepare fixes the renderer indices used throughout; captions start
         * disabled until the engine selects a track.
         */
        @Override
        public void onRenderersAvailable(MediaCodecVideoTrackRenderer videoRenderer, MediaCodecAudioTrackRenderer audioRenderer, TrackRenderer textTrackRenderer)
        {
            CYIExoPlayer.this.videoRenderer = videoRenderer;
            setAudioRenderer(audioRenderer);

            exoPlayer.prepare(videoRenderer, audioRenderer, textTrackRenderer);

            // The surface is sent and the listener added only when a surface exists;
            // onActivityResumed does both after a pause.
            if (surface != null)
            {
                exoPlayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface.getHolder().getSurface());

                exoPlayer.addListener(exoPlayerEventListener);
            }

            exoPlayer.setSelectedTrack(TEXT_RENDERER_INDEX, ExoPlayer.TRACK_DISABLED);
        }

        /**
         * Renderer build failures use the same native error path as playback errors.
         */
        @Override
        public void onError(String errorString)
        {
            nativeOnPlayerError(nativePointer, errorString);
        }
    }

    /**
     * Listens to video track renderer events.
     */
    class CYIMediaCodecVideoListener implements MediaCodecVideoTrackRenderer.EventListener
    {
        /**
         * Only width and height are forwarded; rotation and pixel aspect ratio are dropped.
         */
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthAspectRatio)
        {
            nativeOnVideoSizeChanged(nativePointer, width, height);
        }

        @Override
        public void onDrawnToSurface(Surface surface)
        {
        }

        @Override
        public void onDroppedFrames(int count, long elapsed)
        {
            Log.d(LOG_TAG, "Dropped " + count + " frames. Elapsed is " + elapsed);
        }

        @Override
        public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e)
        {

        }

        @Override
        public void onCryptoError(MediaCodec.CryptoException e)
        {
        }

        @Override
        public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs)
        {
        }
    }

    /**
     * Forwards subtitle cues to the subtitle layout.
     */
    class CYITextRenderer implements TextRenderer
    {
        /**
         * The null check covers cues that arrive while the views are removed between pause and
         * resume.
         */
        @Override
        public void onCues(List<Cue> cues)
        {
            if (subtitleLayout != null)
            {
                subtitleLayout.setCues(cues);
            }
        }
    }

    /**
     * Responds to  lifecycle onPause() and onResume() events
     * to coordinate saving and restoring player state.
     */
    class CYILifecycleListener implements CYIActivity.LifecycleListener
    {
        /**
         * Saves position and track choices, pauses, disables all three renderers, removes the
         * views and detaches the event listener, in that order.
         */
        @Override
        public void onActivityPaused()
        {
            Log.d(LOG_TAG, "Activity is pausing. Pausing video and removing view from hierarchy.");

            // Saved before the tracks are disabled, since disabling would overwrite the selections
            // read here.
            onResumeSeekTime  = exoPlayer.getCurrentPosition();
            onResumeAudioTrack = exoPlayer.getSelectedTrack(AUDIO_RENDERER_INDEX);
            onResumeTextTrack = exoPlayer.getSelectedTrack(TEXT_RENDERER_INDEX);

            exoPlayer.setPlayWhenReady(false);

            exoPlayer.setSelectedTrack(VIDEO_RENDERER_INDEX, ExoPlayer.TRACK_DISABLED);
            exoPlayer.setSelectedTrack(AUDIO_RENDERER_INDEX, ExoPlayer.TRACK_DISABLED);
            exoPlayer.setSelectedTrack(TEXT_RENDERER_INDEX, ExoPlayer.TRACK_DISABLED);

            releaseSurface();

            // Removing the listener first means the state changes from this pause and from stop
            // below are not forwarded to native code.
            exoPlayer.removeListener(exoPlayerEventListener);

            if (inPreparePlayerState) // Stop while preparing so the player is rebuilt on resume
            {
                shouldPrepareOnResume = true;
                exoPlayer.stop();
            }
        }

        /**
         * Video stays paused because playWhenReady is not set here; the engine must call
         * _playVideo again.
         */
        @Override
        public void onActivityResumed()
        {
            Log.d(LOG_TAG, "Activity is resuming. Re-creating surface and adding view to hierarchy. Video will remain paused.");

            // The surface is made before any rebuild so onRenderersAvailable finds it, as in
            // _prepareVideo.
            createAndAttachSurface();

            if (exoPlayer != null)
            {
                exoPlayer.addListener(exoPlayerEventListener);

                // The video track is set back to the default rather than a saved value, since only
                // audio and text selections are saved.
                exoPlayer.setSelectedTrack(VIDEO_RENDERER_INDEX, ExoPlayer.TRACK_DEFAULT);
                exoPlayer.setSelectedTrack(AUDIO_RENDERER_INDEX, onResumeAudioTrack);
                exoPlayer.setSelectedTrack(TEXT_RENDERER_INDEX, onResumeTextTrack);

                // The new SurfaceView's surface replaces the one removed on pause.
                exoPlayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface.getHolder().getSurface());
                exoPlayer.seekTo(onResumeSeekTime);
            }

            if (shouldPrepareOnResume)
            {
                shouldPrepareOnResume = false;
                createAndInitializeExoplayer(currentURL, currentVideoType);
            }
        }
    }

    /**
     * A value of -1 in any float field means the player could not supply it.
     */
    public class Statistics
    {
        public boolean bIsLive = false;

        public float fBitrateKbps = -1;

        public float fDefaultBitrateKbps = -1;

        public float fBufferLengthMs = -1;

        public float fMinimumBufferLengthMs = -1;

        public float fFramesPerSecond = -1;
    }
}
