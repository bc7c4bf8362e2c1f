/*
 * Builds renderers for playing one URL through ExoPlayer's extractor pipeline, with no live or
 * bitrate support. requestRenderers builds a single sample source shared by the video, audio and
 * EIA-608 caption renderers, then hands all three to the listener on the same thread. The video
 * renderer is also kept in the base class field for getVideoRenderer.
 */
package tv.milevex.youiengine.player;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.text.eia608.Eia608TrackRenderer;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

class CYIDefaultRendererBuilder extends CYIAbstractRendererBuilder {

    CYIDefaultRendererBuilder(Context context, String userAgent, Handler mainHandler, Listener listener, MediaCodecVideoTrackRenderer.EventListener videoTrackListener, TextRenderer textRenderer) {
        this.context = context;
        this.userAgent = userAgent;
        this.mainHandler = mainHandler;
        this.listener = listener;
        this.videoTrackListener = videoTrackListener;
        this.textRenderer = textRenderer;
    }

    @Override
    public void requestRenderers(String url) {
        // Memory is handed out in 64 KiB segments. The sample source may buffer up to 256 of them:
        // 256 × 64 KiB = 16 MiB.
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        // No transfer listener is given, and the final true allows redirects that change protocol,
        // such as http to https.
        DataSource dataSource = new DefaultUriDataSource(context, null, userAgent, true);
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(
                Uri.parse(url), dataSource, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
        videoRenderer = new CYIMediaCodecVideoTrackRenderer(context, sampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 0, mainHandler, videoTrackListener, -1);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
        // Caption output is delivered on the main handler's looper.
        TrackRenderer textTrackRenderer = new Eia608TrackRenderer(sampleSource, textRenderer, mainHandler.getLooper());

        listener.onRenderersAvailable(videoRenderer, audioRenderer, textTrackRenderer);
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public long getCurrentBitrate() {
        // -1 signals that no bitrate is known. The same holds for getDefaultBitrate.
        return -1;
    }

    @Override
    public long getDefaultBitrate() {
        return -1;
    }

    @Override
    public void setMaxBitrate(long maxBitrate) {
        // Not supported
    }
}
