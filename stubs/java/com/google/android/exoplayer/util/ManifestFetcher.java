/* Stand-in for ExoPlayer r1's ManifestFetcher (not served): loads and parses a manifest on a background thread. */
package com.google.android.exoplayer.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Offers single loads only; ExoPlayer's fetcher also keeps a manifest and refreshes it through
 * enable and requestRefresh.
 */
public final class ManifestFetcher<T>
{
    public interface ManifestCallback<T>
    {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    private final String manifestUri;
    private final DataSource dataSource;
    private final UriLoadable.Parser<T> parser;

    public ManifestFetcher(String manifestUri, DataSource dataSource, UriLoadable.Parser<T> parser)
    {
        this.manifestUri = manifestUri;
        this.dataSource = dataSource;
        this.parser = parser;
    }

    /** Loads the manifest once; the callback runs on callbackLooper. */
    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback)
    {
        final Handler handler = new Handler(callbackLooper);
        // A plain daemon thread per call that nothing can cancel, where ExoPlayer runs the load on
        // its Loader.
        Thread loader = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final T manifest = parser.parse(manifestUri, new ByteArrayInputStream(load(dataSource, manifestUri)));
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onSingleManifest(manifest);
                        }
                    });
                }
                catch (final IOException | RuntimeException e)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onSingleManifestError(e instanceof IOException ? (IOException) e : new IOException(e));
                        }
                    });
                }
            }
        }, "ManifestFetcher");
        loader.setDaemon(true);
        loader.start();
    }

    /** Reads the whole of uri through dataSource. */
    public static byte[] load(DataSource dataSource, String uri) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try
        {
            dataSource.open(Uri.parse(uri));
            for (int read; (read = dataSource.read(buffer, 0, buffer.length)) != -1; )
            {
                out.write(buffer, 0, read);
            }
        }
        finally
        {
            dataSource.close();
        }
        return out.toByteArray();
    }
}
