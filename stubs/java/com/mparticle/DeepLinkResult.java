/* Stand-in for mParticle's DeepLinkResult: the parameters of a deep link that attribution found. */
package com.mparticle;

import org.json.JSONObject;

public class DeepLinkResult
{
    private JSONObject mParameters;

    public JSONObject getParameters()
    {
        return mParameters;
    }

    public DeepLinkResult setParameters(JSONObject parameters)
    {
        mParameters = parameters;
        return this;
    }
}
