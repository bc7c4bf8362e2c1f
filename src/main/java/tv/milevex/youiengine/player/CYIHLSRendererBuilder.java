/*
 * Fetches an HLS playlist once from a URL and, when it arrives, builds the ExoPlayer video, audio
 * and text renderers and hands all three to the listener. The renderers share one load control,
 * one bandwidth meter and one timestamp adjuster provider. requestRenderers must run first: until
 * onSingleManifest completes, videoChunkSource and bandwidthMeter are null, so isLive returns
 * false and setMaxBitrate does nothing. As the video sample source's event listener, the class
 * records each new downstream format's bitrate and keeps the first one as the default.
 */
package tv.milevex.youiengine.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.text.eia608.Eia608TrackRenderer;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

class CYIHLSRendererBuilder extends CYIAbstractRendererBuilder implements ManifestFetcher.ManifestCallback<HlsPlaylist>, HlsSampleSource.EventListener {
    private String url;

    private ManifestFetcher<HlsPlaylist> playlistFetcher;
    private HlsChunkSource videoChunkSource;
    private CYIHLSBandwidthMeter bandwidthMeter;

    // Currently playing bitrate
    private long currentBitrate = -1L;
    /**
     * Stays -1 until the first non-null format arrives, then holds that format's bitrate;
     * bDefaultBitrateObtained keeps later switches from overwriting it.
     */
    private long defaultBitrate = -1L;
    private boolean bDefaultBitrateObtained = false;

    /**
     * Only stores the collaborators in fields kept by the base class; nothing is loaded until
     * requestRenderers is called.
     */
    CYIHLSRendererBuilder(Context context, String userAgent,
                          Handler mainHandler,
                          Listener listener,
                          MediaCodecVideoTrackRenderer.EventListener videoTrackListener,
                          TextRenderer textRenderer) {
        this.context = context;
        this.userAgent = userAgent;
        this.mainHandler = mainHandler;
        this.listener = listener;
        this.videoTrackListener = videoTrackListener;
        this.textRenderer = textRenderer;
    }

    @Override
    public void requestRenderers(String url) {
        this.url = url;

        HlsPlaylistParser parser = new HlsPlaylistParser();
        // The playlist is fetched through a data source with no transfer listener, so its download
        // never feeds the bandwidth meter, which is not created until the manifest has loaded.
        playlistFetcher = new ManifestFetcher<HlsPlaylist>(url, new DefaultUriDataSource(context, null, userAgent, true), parser);
        // singleLoad calls back onSingleManifest or onSingleManifestError on the main looper, so
        // the renderers are built on the main thread.
        playlistFetcher.singleLoad(Looper.getMainLooper(), this);
    }

    @Override
    public void onSingleManifest(HlsPlaylist manifest) {
        boolean haveAudios = false;
        boolean haveSubtitles = false;
        // A plain media playlist has no alternate renditions, so both flags stay false and audio
        // and captions are taken from the video stream.
        if (manifest instanceof HlsMasterPlaylist) {
            HlsMasterPlaylist masterPlaylist = (HlsMasterPlaylist) manifest;
            haveAudios = !masterPlaylist.audios.isEmpty();
            haveSubtitles = !masterPlaylist.subtitles.isEmpty();
        }

        // One provider is shared by every chunk source so that samples from separate renditions
        // are placed on a common timeline.
        PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();

        // Every sample source below uses this one load control, so all their buffers draw on the
        // same allocator.
        LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
        // A fresh meter for each loaded manifest; setMaxBitrate forwards caps to it, and it also
        // sees the chunk sizes from every media data source.
        this.bandwidthMeter = new CYIHLSBandwidthMeter();
        DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent, true);

        // Build the video renderer.
        videoChunkSource = new HlsChunkSource(true /* isMaster */, dataSource, manifest,
                DefaultHlsTrackSelector.newDefaultInstance(context), bandwidthMeter, timestampAdjusterProvider);

        // Give the bandwidth meter the video chunk source
        bandwidthMeter.setChunkSource(videoChunkSource);

        // Contributes 16777216 bytes (16 MiB) to the shared buffer. It is the only sample source
        // given this class as listener, with event source id 100, so onDownstreamFormatChanged
        // sees video-side formats only.
        HlsSampleSource videoSampleSource = new HlsSampleSource(videoChunkSource, loadControl,
                16777216, mainHandler, this, 100);

        // The subclass counts the frames actually rendered each second; see getCurrentFPS.
        videoRenderer = new CYIMediaCodecVideoTrackRenderer(context, videoSampleSource, MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 0, mainHandler, videoTrackListener, -1);

        // Build the audio renderer.
        MediaCodecAudioTrackRenderer audioRenderer;
        // With separate audio renditions, the renderer is given both the video source and the
        // audio-only source, so tracks from both are offered.
        if (haveAudios) {
            // Separate audio renditions: play from both the video source and a dedicated audio source.
            DataSource nextAudioDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent, true);
            // Only the video chunk source is created with isMaster set to true; this one selects
            // among audio renditions instead.
            HlsChunkSource nextAudioSource = new HlsChunkSource(false /* isMaster */, nextAudioDataSource, manifest,
                    DefaultHlsTrackSelector.newAudioInstance(), bandwidthMeter, timestampAdjusterProvider);
            HlsSampleSource nextAudioSampleSource = new HlsSampleSource(nextAudioSource, loadControl,
                    16777216);

            audioRenderer = new MediaCodecAudioTrackRenderer(
                     			new SampleSource[]{videoSampleSource, nextAudioSampleSource},
					MediaCodecSelector.DEFAULT, null, true, null, null, AudioCapabilities.getCapabilities(context),
					AudioManager.STREAM_MUSIC);

        } else {
            // Audio is muxed into the video stream.
            audioRenderer = new MediaCodecAudioTrackRenderer(videoSampleSource, MediaCodecSelector.DEFAULT, null,
					true, null, null, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
        }

        // Build the text renderer.
        TrackRenderer textTrackRenderer;
        // Subtitle renditions are loaded through their own chunk and sample source and decoded by
        // a generic text renderer.
        if (haveSubtitles) {
            DataSource textDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
            HlsChunkSource textChunkSource = new HlsChunkSource(false /* isMaster*/, textDataSource, manifest,
                    DefaultHlsTrackSelector.newSubtitleInstance(), bandwidthMeter, timestampAdjusterProvider);
            HlsSampleSource textSampleSource = new HlsSampleSource(textChunkSource, loadControl,
                    16777216);
            textTrackRenderer = new TextTrackRenderer(textSampleSource, textRenderer, mainHandler.getLooper());
        } else {
            // Without subtitle renditions, CEA-608 captions are read out of the video sample
            // source itself.
            textTrackRenderer = new Eia608TrackRenderer(videoSampleSource, textRenderer, mainHandler.getLooper());
        }

        // The caller receives the renderers only here, after a successful playlist load, and
        // always as all three together.
        listener.onRenderersAvailable(videoRenderer, audioRenderer, textTrackRenderer);
    }

    @Override
    public void onSingleManifestError(IOException e) {
        // Only the message text reaches the listener, and it may be null if the exception carries
        // none.
        listener.onError(e.getMessage());
    }

    @Override
    public boolean isLive() {
        // Returns false until the manifest has loaded and the video chunk source exists.
        return videoChunkSource != null ? this.videoChunkSource.isLive() : false;
    }

    @Override
    public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {
        // A null format is ignored and leaves the previous bitrate in place. For example, formats
        // of 800000 and then 1500000 leave the default at 800000 and the current at 1500000.
        if (format != null) {
            currentBitrate = format.bitrate;
            if (!this.bDefaultBitrateObtained) {
                defaultBitrate = currentBitrate;
                this.bDefaultBitrateObtained = true;
            }
        }
    }

    /**
     * The remaining load events are not used.
     */
    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {

    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {

    }

    @Override
    public void onLoadCanceled(int sourceId, long bytesLoaded) {

    }

    @Override
    public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {

    }

    @Override
    public void onLoadError(int sourceId, IOException e) {

    }

    @Override
    public long getCurrentBitrate() {
        return this.currentBitrate;
    }

    @Override
    public long getDefaultBitrate() {
        return this.defaultBitrate;
    }

    @Override
    public void setMaxBitrate(long maxBitrateBits) {
        // Before the manifest loads there is no meter, so the cap is dropped rather than kept for
        // later.
        if (bandwidthMeter != null) {
            bandwidthMeter.setMaxBitrate(maxBitrateBits);
        }
    }
}
