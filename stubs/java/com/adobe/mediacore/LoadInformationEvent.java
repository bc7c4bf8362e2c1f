/* Stand-in for Adobe TVSDK: a load information event. */
package com.adobe.mediacore;

import com.adobe.mediacore.qos.LoadInformation;

public class LoadInformationEvent
{
    private final LoadInformation loadInfomation;

    public LoadInformationEvent(LoadInformation loadInfomation)
    {
        this.loadInfomation = loadInfomation;
    }

    public LoadInformation getLoadInfomation()
    {
        return loadInfomation;
    }
}
