/* Stand-in for ExoPlayer r1's DefaultUriDataSource (not served): reads file and http(s) URIs, telling a bandwidth meter of each transfer. */
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultUriDataSource implements DataSource
{
    private final BandwidthMeter listener;
    private final String userAgent;
    private InputStream stream;

    public DefaultUriDataSource(Context context, BandwidthMeter listener, String userAgent)
    {
        this(context, listener, userAgent, false);
    }

    /** Redirects are followed as HttpURLConnection follows them, within one protocol. */
    public DefaultUriDataSource(Context context, BandwidthMeter listener, String userAgent, boolean allowCrossProtocolRedirects)
    {
        // context and allowCrossProtocolRedirects are ignored, so http-to-https redirects are
        // never followed, unlike ExoPlayer with the flag set.
        this.listener = listener;
        this.userAgent = userAgent;
    }

    @Override
    public long open(Uri uri) throws IOException
    {
        long length;
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null)
        {
            FileInputStream file = new FileInputStream(uri.getPath());
            length = file.getChannel().size();
            stream = file;
        }
        else
        {
            // Every other scheme, asset and content included, goes to HttpURLConnection; ExoPlayer
            // reads those through its asset and content data sources.
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299)
            {
                connection.disconnect();
                throw new IOException("Response code: " + code + " for " + uri);
            }
            length = connection.getContentLengthLong();
            stream = connection.getInputStream();
        }
        if (listener != null)
        {
            listener.onTransferStart();
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException
    {
        int read = stream.read(buffer, offset, readLength);
        if (read > 0 && listener != null)
        {
            listener.onBytesTransferred(read);
        }
        return read;
    }

    @Override
    public void close() throws IOException
    {
        if (stream != null)
        {
            stream.close();
            stream = null;
            if (listener != null)
            {
                listener.onTransferEnd();
            }
        }
    }
}
