/* Stand-in for Adobe TVSDK: string key/value metadata, in insertion order. */
package com.adobe.mediacore.metadata;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Metadata
{
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void setValue(String key, String value)
    {
        values.put(key, value);
    }

    public String getValue(String key)
    {
        return values.get(key);
    }

    public boolean containsKey(String key)
    {
        return values.containsKey(key);
    }

    public Set<String> keySet()
    {
        return values.keySet();
    }

    public boolean isEmpty()
    {
        return values.isEmpty();
    }

    @Override
    public String toString()
    {
        return values.toString();
    }
}
