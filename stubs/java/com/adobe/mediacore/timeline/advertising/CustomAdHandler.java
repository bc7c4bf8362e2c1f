/* Stand-in for Adobe TVSDK: a handler for ads the app plays itself. */
package com.adobe.mediacore.timeline.advertising;

public interface CustomAdHandler
{
}
