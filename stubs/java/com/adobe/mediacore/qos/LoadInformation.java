/* Stand-in for Adobe TVSDK: what a load was. */
package com.adobe.mediacore.qos;

public class LoadInformation
{
    private final String type;

    public LoadInformation(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }
}
