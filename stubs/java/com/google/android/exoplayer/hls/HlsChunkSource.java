/* Stand-in for ExoPlayer r1's HlsChunkSource (not served): the variants or renditions of a playlist; picks a variant by the bandwidth estimate and loads its media playlist. */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class HlsChunkSource
{
    /** The share of the estimated bandwidth that a variant may use. */
    private static final float BANDWIDTH_FRACTION = 0.8f;

    private final DataSource dataSource;
    private final HlsPlaylist playlist;
    private final DefaultHlsTrackSelector trackSelector;
    private final BandwidthMeter bandwidthMeter;
    private final List<Variant> variants;
    /** The first variant listed is the one to start with. */
    private int selectedVariant;
    private HlsMediaPlaylist mediaPlaylist;

    /**
     * isMaster and timestampAdjusterProvider go unused here, while ExoPlayer uses the provider to
     * line up timestamps across the HLS sources.
     */
    public HlsChunkSource(boolean isMaster, DataSource dataSource, HlsPlaylist playlist, DefaultHlsTrackSelector trackSelector, BandwidthMeter bandwidthMeter, PtsTimestampAdjusterProvider timestampAdjusterProvider)
    {
        this.dataSource = dataSource;
        this.playlist = playlist;
        this.trackSelector = trackSelector;
        this.bandwidthMeter = bandwidthMeter;
        if (playlist instanceof HlsMasterPlaylist)
        {
            variants = trackSelector.selectTracks((HlsMasterPlaylist) playlist);
        }
        else
        {
            variants = Collections.singletonList(new Variant(playlist.baseUri, new Format("0", "video/mp2t", -1, -1, -1, null)));
        }
    }

    public int getTrackCount()
    {
        return variants.size();
    }

    public Variant getFixedTrackVariant(int index)
    {
        return variants.get(index);
    }

    /** False until the media playlist is loaded. */
    public synchronized boolean isLive()
    {
        return mediaPlaylist != null && mediaPlaylist.live;
    }

    int getType()
    {
        return trackSelector.type;
    }

    /** Whether the audio comes in the variants' own streams rather than in separate renditions. */
    boolean hasMuxedAudio()
    {
        return !(playlist instanceof HlsMasterPlaylist) || ((HlsMasterPlaylist) playlist).audios.isEmpty();
    }

    /** Loads the media playlist of the selected variant, once. */
    synchronized void prepare() throws IOException
    {
        // The media playlist is loaded once and never reloaded here, so a live list never grows.
        // ExoPlayer's chunk source refreshes live media playlists as playback goes on.
        if (getType() != DefaultHlsTrackSelector.TYPE_DEFAULT || mediaPlaylist != null)
        {
            return;
        }
        if (playlist instanceof HlsMediaPlaylist)
        {
            mediaPlaylist = (HlsMediaPlaylist) playlist;
            return;
        }
        String url = variants.get(selectedVariant).url;
        HlsPlaylist loaded = new HlsPlaylistParser().parse(url, new ByteArrayInputStream(ManifestFetcher.load(dataSource, url)));
        if (!(loaded instanceof HlsMediaPlaylist))
        {
            throw new IOException("Not a media playlist: " + url);
        }
        mediaPlaylist = (HlsMediaPlaylist) loaded;
    }

    synchronized Variant getSelectedVariant()
    {
        return variants.get(selectedVariant);
    }

    /** Picks the highest variant within the bandwidth estimate, else the lowest; true when it changed. */
    synchronized boolean selectVariant()
    {
        // The choice rests on the bandwidth estimate alone here. ExoPlayer also weighs how much
        // media is already buffered before it switches up or down.
        long estimate = bandwidthMeter.getBitrateEstimate();
        if (estimate == BandwidthMeter.NO_ESTIMATE || variants.size() < 2)
        {
            return false;
        }
        long effectiveBitrate = (long) (estimate * BANDWIDTH_FRACTION);
        int best = -1;
        int lowest = 0;
        for (int i = 0; i < variants.size(); i++)
        {
            int bitrate = variants.get(i).format.bitrate;
            if (bitrate <= effectiveBitrate && (best == -1 || bitrate > variants.get(best).format.bitrate))
            {
                best = i;
            }
            if (bitrate < variants.get(lowest).format.bitrate)
            {
                lowest = i;
            }
        }
        int selected = best != -1 ? best : lowest;
        boolean changed = selected != selectedVariant;
        selectedVariant = selected;
        return changed;
    }

    synchronized long getDurationUs()
    {
        return mediaPlaylist == null || mediaPlaylist.live ? TrackRenderer.UNKNOWN_TIME_US : mediaPlaylist.getDurationUs();
    }

    /** The data of a rendition: its file, or the segments of its media playlist one after another. */
    byte[] loadRendition(int index) throws IOException
    {
        String url = variants.get(index).url;
        byte[] data = ManifestFetcher.load(dataSource, url);
        if (!new String(data, 0, Math.min(data.length, 7), "UTF-8").equals("#EXTM3U"))
        {
            return data;
        }
        HlsPlaylist rendition = new HlsPlaylistParser().parse(url, new ByteArrayInputStream(data));
        ByteArrayOutputStream segments = new ByteArrayOutputStream();
        if (rendition instanceof HlsMediaPlaylist)
        {
            for (HlsMediaPlaylist.Segment segment : ((HlsMediaPlaylist) rendition).segments)
            {
                segments.write(ManifestFetcher.load(dataSource, segment.url));
                segments.write('\n');
            }
        }
        return segments.toByteArray();
    }
}
