/* Stand-in for Adobe TVSDK: how an item is loaded: subscribed tags, ad tags, advertising. */
package com.adobe.mediacore;

import android.content.Context;

import com.adobe.mediacore.metadata.AdSignalingMode;
import com.adobe.mediacore.metadata.AdvertisingMetadata;

public class MediaPlayerItemConfig
{
    private String[] subscribeTags;
    String[] adTags = new String[0];
    AdSignalingMode adSignalingMode = AdSignalingMode.DEFAULT;
    private AdvertisingMetadata advertisingMetadata;
    ContentFactory advertisingFactory;

    public MediaPlayerItemConfig(Context context)
    {
    }

    public String[] getSubscribeTags()
    {
        return subscribeTags;
    }

    public void setSubscribeTags(String[] tags)
    {
        subscribeTags = tags;
    }

    public void setAdTags(String[] tags)
    {
        adTags = tags;
    }

    public void setAdSignalingMode(AdSignalingMode mode)
    {
        adSignalingMode = mode;
    }

    public AdvertisingMetadata getAdvertisingMetadata()
    {
        return advertisingMetadata;
    }

    public void setAdvertisingMetadata(AdvertisingMetadata metadata)
    {
        advertisingMetadata = metadata;
    }

    public void setAdvertisingFactory(ContentFactory factory)
    {
        advertisingFactory = factory;
    }
}
