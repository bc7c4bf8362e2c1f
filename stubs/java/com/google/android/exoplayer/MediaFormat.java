/* Stand-in for ExoPlayer r1's MediaFormat (not served): a track's type, language, size and bitrate. */
package com.google.android.exoplayer;

public final class MediaFormat
{
    /** Width, height or bitrate that is not known. */
    public static final int NO_VALUE = -1;

    public final String mimeType;
    public final String language;
    public final int width;
    public final int height;
    public final int bitrate;

    public MediaFormat(String mimeType, String language, int width, int height, int bitrate)
    {
        this.mimeType = mimeType;
        this.language = language;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }
}
