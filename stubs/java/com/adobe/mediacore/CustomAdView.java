/* Stand-in for Adobe TVSDK: the web view custom ads play in. */
package com.adobe.mediacore;

import android.content.Context;
import android.webkit.WebView;

public class CustomAdView extends WebView
{
    private boolean active;

    public CustomAdView(Context context)
    {
        super(context);
    }

    public boolean isActive()
    {
        return active;
    }
}
