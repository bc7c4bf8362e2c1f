/* Stand-in for Adobe TVSDK: how an item signals its ad placements. */
package com.adobe.mediacore.metadata;

public enum AdSignalingMode
{
    DEFAULT("default"), MANIFEST_CUES("manifest cues"), SERVER_MAP("server map"), CUSTOM_RANGES("custom time ranges");

    private final String value;

    AdSignalingMode(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
