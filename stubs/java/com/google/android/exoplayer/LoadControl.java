/* Stand-in for ExoPlayer r1's LoadControl (not served): what the sample sources share to buffer. */
package com.google.android.exoplayer;

public interface LoadControl
{
}
