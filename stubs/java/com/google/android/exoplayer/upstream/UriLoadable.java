/* Stand-in for ExoPlayer r1's UriLoadable (not served): only its Parser, which turns loaded bytes into an object. */
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public final class UriLoadable
{
    /**
     * Cannot be built here, unlike ExoPlayer's loadable.
     */
    private UriLoadable()
    {
    }

    public interface Parser<T>
    {
        T parse(String connectionUrl, InputStream inputStream) throws IOException;
    }
}
