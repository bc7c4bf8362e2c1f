/* Stand-in for ExoPlayer r1's Allocator (not served): the buffer memory of the sample sources. */
package com.google.android.exoplayer.upstream;

/**
 * Declares nothing, unlike ExoPlayer's Allocator, which allocates and releases memory.
 */
public interface Allocator
{
}
