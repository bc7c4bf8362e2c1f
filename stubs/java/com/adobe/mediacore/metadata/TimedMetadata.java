/* Stand-in for Adobe TVSDK: a tag of the stream at a content time (ms), with its attributes. */
package com.adobe.mediacore.metadata;

public class TimedMetadata
{
    public enum Type
    {
        TAG, ID3
    }

    private final Type type;
    private final long time;
    private final long id;
    private final String name;
    private final Metadata metadata;

    public TimedMetadata(Type type, long time, long id, String name, Metadata metadata)
    {
        this.type = type;
        this.time = time;
        this.id = id;
        this.name = name;
        this.metadata = metadata;
    }

    public Type getType()
    {
        return type;
    }

    public long getTime()
    {
        return time;
    }

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public Metadata getMetadata()
    {
        return metadata;
    }
}
