/* Stand-in for Adobe TVSDK: the common type of the listeners MediaPlayer.addEventListener takes. */
package com.adobe.mediacore;

public interface EventListener
{
}
