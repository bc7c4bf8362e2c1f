/* Stand-in for Adobe TVSDK: a closed captions track of an item. */
package com.adobe.mediacore.info;

public class ClosedCaptionsTrack
{
    public enum ServiceType
    {
        CEA608(0), CEA708(1), WEBVTT(2);

        private final int value;

        ServiceType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    private final String name;
    private final ServiceType serviceType;
    private final boolean isDefault;

    public ClosedCaptionsTrack(String name, ServiceType serviceType, boolean isDefault)
    {
        this.name = name;
        this.serviceType = serviceType;
        this.isDefault = isDefault;
    }

    public String getName()
    {
        return name;
    }

    public ServiceType getServiceType()
    {
        return serviceType;
    }

    public boolean isDefault()
    {
        return isDefault;
    }
}
