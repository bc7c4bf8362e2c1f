/* Stand-in for Adobe TVSDK: a place for an ad break that a generator hands to the resolvers. */
package com.adobe.mediacore.timeline;

import com.adobe.mediacore.metadata.Metadata;

public class Opportunity
{
    private final String id;
    private final Placement placement;
    private final Metadata settings;
    private final Metadata customParameters;

    public Opportunity(String id, Placement placement, Metadata settings, Metadata customParameters)
    {
        this.id = id;
        this.placement = placement;
        this.settings = settings;
        this.customParameters = customParameters;
    }

    public String getId()
    {
        return id;
    }

    public Placement getPlacement()
    {
        return placement;
    }
}
