/* Stand-in for ExoPlayer r1's DefaultHlsTrackSelector (not served): picks a master playlist's variants, audio renditions or subtitle renditions. */
package com.google.android.exoplayer.hls;

import android.content.Context;

import java.util.List;

public final class DefaultHlsTrackSelector
{
    static final int TYPE_DEFAULT = 0;
    static final int TYPE_AUDIO = 1;
    static final int TYPE_SUBTITLE = 2;

    final int type;

    private DefaultHlsTrackSelector(int type)
    {
        this.type = type;
    }

    public static DefaultHlsTrackSelector newDefaultInstance(Context context)
    {
        return new DefaultHlsTrackSelector(TYPE_DEFAULT);
    }

    public static DefaultHlsTrackSelector newAudioInstance()
    {
        return new DefaultHlsTrackSelector(TYPE_AUDIO);
    }

    public static DefaultHlsTrackSelector newSubtitleInstance()
    {
        return new DefaultHlsTrackSelector(TYPE_SUBTITLE);
    }

    /**
     * The list comes back whole here, while ExoPlayer's default instance drops variants that the
     * device can't play.
     */
    List<Variant> selectTracks(HlsMasterPlaylist playlist)
    {
        return type == TYPE_AUDIO ? playlist.audios : type == TYPE_SUBTITLE ? playlist.subtitles : playlist.variants;
    }
}
