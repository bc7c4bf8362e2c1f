/*
 * Runs each GET on a new thread, reads the body as UTF-8 and reports it through a
 * NetworkClientCallback. The callback's methods run on that background thread, not the caller's. A
 * 2xx status means success. Any other status, and any exception during connect or read, means
 * failure.
 */
package com.valdano.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches text over HTTP on a background thread and hands the result to a callback on that thread. */
public class NetworkClient
{
    private static final int TIMEOUT_MILLIS = 15000;

    public void get(final String url, final NetworkClientCallback callback)
    {
        new Thread("NetworkClient")
        {
            public void run()
            {
                String content;
                int status;
                try
                {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    status = connection.getResponseCode();
                    // From 400 up the body comes from the error stream. That stream can be null,
                    // and then the content is null.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    content = in == null ? null : read(in);
                    connection.disconnect();
                } catch (Exception e)
                {
                    // Connect, timeout or read errors give no content, because nothing was read.
                    callback.onFailure(e, null);
                    return;
                }
                // Anything outside 200 to 299 fails with its body, e.g. a 404 page or a 3xx answer
                // that was not followed.
                if (status >= 200 && status < 300)
                {
                    callback.onSuccess(content);
                }
                else
                {
                    callback.onFailure(new IOException("HTTP " + status + " for " + url), content);
                }
            }
        }.start();
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, closes it, then decodes all the
     * bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
