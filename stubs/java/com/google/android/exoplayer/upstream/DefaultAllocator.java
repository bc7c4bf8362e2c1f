/* Stand-in for ExoPlayer r1's DefaultAllocator (not served): keeps the segment size; the stand-in loads no samples into it. */
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator
{
    /**
     * Only kept here; ExoPlayer's DefaultAllocator hands out segments of this size.
     */
    private final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize)
    {
        this.individualAllocationSize = individualAllocationSize;
    }
}
