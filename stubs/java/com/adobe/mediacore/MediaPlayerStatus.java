/* Stand-in for Adobe TVSDK: the player's statuses. */
package com.adobe.mediacore;

public enum MediaPlayerStatus
{
    IDLE, INITIALIZING, INITIALIZED, PREPARING, PREPARED, PLAYING, PAUSED, SEEKING, COMPLETE, ERROR, RELEASED, SUSPENDED
}
