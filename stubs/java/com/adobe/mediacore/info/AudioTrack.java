/* Stand-in for Adobe TVSDK: an audio track of an item. */
package com.adobe.mediacore.info;

public class AudioTrack
{
    private final String name;
    private final boolean isDefault;

    public AudioTrack(String name, boolean isDefault)
    {
        this.name = name;
        this.isDefault = isDefault;
    }

    public String getName()
    {
        return name;
    }

    public boolean isDefault()
    {
        return isDefault;
    }
}
