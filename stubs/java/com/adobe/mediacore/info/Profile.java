/* Stand-in for Adobe TVSDK: one variant of a stream: bit rate and size. */
package com.adobe.mediacore.info;

public class Profile
{
    private final int bitRate;
    private final int width;
    private final int height;

    public Profile(int bitRate, int width, int height)
    {
        this.bitRate = bitRate;
        this.width = width;
        this.height = height;
    }

    public int getBitRate()
    {
        return bitRate;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
