/* Stand-in for ExoPlayer r1's HlsMasterPlaylist (not served): the variants and the audio and subtitle renditions. */
package com.google.android.exoplayer.hls;

import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist
{
    public final List<Variant> variants;
    public final List<Variant> audios;
    public final List<Variant> subtitles;

    public HlsMasterPlaylist(String baseUri, List<Variant> variants, List<Variant> audios, List<Variant> subtitles)
    {
        super(baseUri);
        this.variants = variants;
        this.audios = audios;
        this.subtitles = subtitles;
    }
}
