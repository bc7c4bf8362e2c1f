/* Stand-in for mParticle's DeepLinkError: why no deep link could be found. */
package com.mparticle;

public class DeepLinkError
{
    private final String mMessage;

    public DeepLinkError(String message)
    {
        mMessage = message;
    }

    @Override
    public String toString()
    {
        return "DeepLinkError: " + mMessage;
    }
}
