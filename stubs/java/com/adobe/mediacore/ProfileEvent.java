/* Stand-in for Adobe TVSDK: a profile (bit rate) change. */
package com.adobe.mediacore;

import com.adobe.mediacore.info.Profile;

public class ProfileEvent
{
    private final Profile profile;

    public ProfileEvent(Profile profile)
    {
        this.profile = profile;
    }

    public Profile getProfile()
    {
        return profile;
    }
}
