/* Stand-in for ExoPlayer r1's DefaultLoadControl (not served): holds the shared allocator; the stand-in loads no samples. */
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.Allocator;

public final class DefaultLoadControl implements LoadControl
{
    private final Allocator allocator;

    public DefaultLoadControl(Allocator allocator)
    {
        this.allocator = allocator;
    }
}
