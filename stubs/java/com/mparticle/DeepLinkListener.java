/* Stand-in for mParticle's DeepLinkListener: receives the result of MParticle.checkForDeepLink. */
package com.mparticle;

public interface DeepLinkListener
{
    void onResult(DeepLinkResult result);

    void onError(DeepLinkError error);
}
