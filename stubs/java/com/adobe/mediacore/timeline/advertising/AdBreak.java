/* Stand-in for Adobe TVSDK: the ads a resolver found for one placement. */
package com.adobe.mediacore.timeline.advertising;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdBreak
{
    private final List<Ad> ads;

    public AdBreak(List<Ad> ads)
    {
        this.ads = new ArrayList<Ad>(ads);
    }

    public long getDuration()
    {
        long duration = 0;
        for (Ad ad : ads)
        {
            duration += ad.getDuration();
        }
        return duration;
    }

    public Iterator<Ad> getAdsIterator()
    {
        return ads.iterator();
    }

    @Override
    public String toString()
    {
        return "AdBreak(" + ads.size() + " ads, " + getDuration() + " ms)";
    }
}
