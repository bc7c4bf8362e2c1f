/* Stand-in for Adobe Pass AccessEnabler: what a metadata request asks for, a key code and its arguments. */
package com.adobe.adobepass.accessenabler.models;

import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class MetadataKey
{
    /** Expiry of the authentication token. */
    public static final int TTL_AUTHN = 0;
    /** Expiry of the authorization token of the "resource_id" argument. */
    public static final int TTL_AUTHZ = 1;
    /** The user metadata named by the "user_metadata_name" argument. */
    public static final int USER_METADATA = 3;

    private final int key;
    private final List<SerializableNameValuePair> arguments = new ArrayList<SerializableNameValuePair>();

    public MetadataKey(int key)
    {
        this.key = key;
    }

    public int getKey()
    {
        return key;
    }

    public void addArgument(SerializableNameValuePair argument)
    {
        arguments.add(argument);
    }

    /** The value of the named argument, null when it is absent. */
    public String getArgument(String name)
    {
        for (SerializableNameValuePair argument : arguments)
        {
            if (argument.getName().equals(name))
            {
                return argument.getValue();
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder("MetadataKey(").append(key);
        for (SerializableNameValuePair argument : arguments)
        {
            text.append(", ").append(argument.getName()).append('=').append(argument.getValue());
        }
        return text.append(')').toString();
    }
}
