/* Stand-in for Adobe Media Heartbeat: the named values describing media, a chapter, an ad or QoS. */
package com.adobe.primetime.va.simple;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaObject
{
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void setValue(String key, Object value)
    {
        values.put(key, value);
    }

    @Override
    public String toString()
    {
        return values.toString();
    }
}
