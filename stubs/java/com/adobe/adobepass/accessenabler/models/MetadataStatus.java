/* Stand-in for Adobe Pass AccessEnabler: the answer to a metadata request. */
package com.adobe.adobepass.accessenabler.models;

public class MetadataStatus
{
    private final Object simpleResult;
    private final Object userMetadataResult;

    public MetadataStatus(Object simpleResult, Object userMetadataResult)
    {
        this.simpleResult = simpleResult;
        this.userMetadataResult = userMetadataResult;
    }

    /** A TTL answer: the expiry as text, null when there is no such token. */
    public Object getSimpleResult()
    {
        return simpleResult;
    }

    /** A user metadata answer, null when the value is unknown. */
    public Object getUserMetadataResult()
    {
        return userMetadataResult;
    }

    @Override
    public String toString()
    {
        return "MetadataStatus(" + simpleResult + ", " + userMetadataResult + ")";
    }
}
