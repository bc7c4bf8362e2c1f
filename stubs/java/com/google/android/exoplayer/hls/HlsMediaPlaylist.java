/* Stand-in for ExoPlayer r1's HlsMediaPlaylist (not served): the segments of one stream and whether it is live. */
package com.google.android.exoplayer.hls;

import java.util.List;

public final class HlsMediaPlaylist extends HlsPlaylist
{
    public static final class Segment
    {
        public final String url;
        public final long durationUs;

        public Segment(String url, long durationUs)
        {
            this.url = url;
            this.durationUs = durationUs;
        }
    }

    public final List<Segment> segments;
    /** No #EXT-X-ENDLIST: more segments are to come. */
    public final boolean live;

    public HlsMediaPlaylist(String baseUri, List<Segment> segments, boolean live)
    {
        super(baseUri);
        this.segments = segments;
        this.live = live;
    }

    public long getDurationUs()
    {
        long durationUs = 0;
        for (Segment segment : segments)
        {
            durationUs += segment.durationUs;
        }
        return durationUs;
    }
}
