/* Stand-in for Adobe TVSDK: a stream to load, its URL and type. */
package com.adobe.mediacore;

import com.adobe.mediacore.metadata.Metadata;

public class MediaResource
{
    public enum Type
    {
        HLS, DASH
    }

    final String url;
    final Type type;
    final Metadata metadata;

    public MediaResource(String url, Type type, Metadata metadata)
    {
        this.url = url;
        this.type = type;
        this.metadata = metadata;
    }
}
