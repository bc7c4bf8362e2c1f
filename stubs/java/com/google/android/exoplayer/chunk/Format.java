/* Stand-in for ExoPlayer r1's chunk Format (not served): a stream's id, type, size, bitrate and language. */
package com.google.android.exoplayer.chunk;

public class Format
{
    public final String id;
    public final String mimeType;
    public final int width;
    public final int height;
    /** Bits per second. */
    public final int bitrate;
    public final String language;

    public Format(String id, String mimeType, int width, int height, int bitrate, String language)
    {
        this.id = id;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.language = language;
    }
}
