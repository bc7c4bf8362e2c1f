/* Stand-in for ExoPlayer r1's CodecCounters (not served): the counts of a renderer's output buffers. */
package com.google.android.exoplayer;

public final class CodecCounters
{
    public int renderedOutputBufferCount;
    public int skippedOutputBufferCount;
    public int droppedOutputBufferCount;
}
