/* Stand-in for Adobe Pass AccessEnabler: a tracking event handed to the delegate. */
package com.adobe.adobepass.accessenabler.models;

public class Event
{
    /** An authentication result: data is success, provider id, user id, whether it came from a stored token. */
    public static final int TYPE_AUTHENTICATION = 0;

    private final int type;

    public Event(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return "Event(" + type + ")";
    }
}
