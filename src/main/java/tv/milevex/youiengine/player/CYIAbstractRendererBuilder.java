package tv.milevex.youiengine.player;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.TextRenderer;

/**
 * Base class for builders of the track renderers used for playback.
 */
abstract class CYIAbstractRendererBuilder {
  /**
   * Playback buffer is 256 segments of 64 KiB: 256 × 65,536 = 16,777,216 bytes (16 MiB).
   */
  protected static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
  protected static final int BUFFER_SEGMENT_COUNT = 256;

  protected Context context;
  protected String userAgent;
  protected Handler mainHandler;
  protected Listener listener;
  protected MediaCodecVideoTrackRenderer.EventListener videoTrackListener;
  protected TextRenderer textRenderer;


  /**
   * A listener for renderers built for playback.
   */
  interface Listener {
    /**
     * Invoked with the renderers built by a renderer builder.
     *
     * @param videoRenderer The video renderer.
     * @param audioRenderer The audio renderer.
     * @param textTrackRenderer The text renderer.
     */
    void onRenderersAvailable(MediaCodecVideoTrackRenderer videoRenderer,
        MediaCodecAudioTrackRenderer audioRenderer, TrackRenderer textTrackRenderer);
    /**
     * Invoked when an error occurs.
     *
     * @param errorString A description of the failure.
     */
    void onError(String errorString);
  }

  /**
   * Implementations deliver the built renderers through listener.onRenderersAvailable.
   */
  protected abstract void requestRenderers(String url);
  public abstract boolean isLive();
  public abstract long getCurrentBitrate();
  public abstract long getDefaultBitrate();
  public abstract void setMaxBitrate(long maxBitrate);

  /**
   * Null until requestRenderers has built it.
   */
  protected CYIMediaCodecVideoTrackRenderer videoRenderer;
  public CYIMediaCodecVideoTrackRenderer getVideoRenderer() {
    return videoRenderer;
  }
}
