/* Stand-in for Adobe TVSDK: an operation the player cannot do in its status. */
package com.adobe.mediacore;

public class MediaPlayerException extends RuntimeException
{
    public MediaPlayerException(String message)
    {
        super(message);
    }
}
