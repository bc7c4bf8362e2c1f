/* Stand-in for ExoPlayer r1's Cue (not served): a caption's text. */
package com.google.android.exoplayer.text;

public class Cue
{
    /**
     * ExoPlayer's Cue also carries position, alignment and size.
     */
    public final CharSequence text;

    public Cue(CharSequence text)
    {
        this.text = text;
    }
}
