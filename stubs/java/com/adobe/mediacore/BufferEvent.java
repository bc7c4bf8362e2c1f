/* Stand-in for Adobe TVSDK: a buffering begin/end event. */
package com.adobe.mediacore;

public class BufferEvent
{
}
