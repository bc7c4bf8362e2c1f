/* Stand-in for Adobe TVSDK: a timeline change event. */
package com.adobe.mediacore;

public class TimelineEvent
{
}
