/* Stand-in for Adobe TVSDK: the video size of the current profile. */
package com.adobe.mediacore;

public class SizeAvailableEvent
{
    private final int height;
    private final int width;

    public SizeAvailableEvent(int height, int width)
    {
        this.height = height;
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
        return width;
    }
}
