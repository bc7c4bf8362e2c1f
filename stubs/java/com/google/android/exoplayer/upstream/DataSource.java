/* Stand-in for ExoPlayer r1's DataSource (not served): reads the bytes of a URI. */
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * open takes a Uri here, not ExoPlayer's DataSpec.
 */
public interface DataSource
{
    /** Opens the URI; returns its length in bytes, or -1 when not known. */
    long open(Uri uri) throws IOException;

    /** Reads into buffer; returns the count read, or -1 at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
