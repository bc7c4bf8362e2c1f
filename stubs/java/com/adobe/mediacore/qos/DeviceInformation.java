/* Stand-in for Adobe TVSDK: the device the player runs on. */
package com.adobe.mediacore.qos;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class DeviceInformation
{
    private final Context context;

    DeviceInformation(Context context)
    {
        this.context = context;
    }

    public String getId()
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getOS()
    {
        return "Android " + Build.VERSION.RELEASE;
    }

    public int getSDK()
    {
        return Build.VERSION.SDK_INT;
    }

    public int getWidthPixels()
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getHeightPixels()
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
