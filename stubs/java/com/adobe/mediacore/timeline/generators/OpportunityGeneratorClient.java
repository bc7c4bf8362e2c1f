/* Stand-in for Adobe TVSDK: takes the opportunities a generator finds. */
package com.adobe.mediacore.timeline.generators;

import com.adobe.mediacore.timeline.Opportunity;

public interface OpportunityGeneratorClient
{
    void resolve(Opportunity opportunity);
}
