/* Stand-in for the mParticle SDK's MParticle: deep link attribution, whose result a run or test gives. */
package com.mparticle;

/**
 * The SDK instance. Attribution (here: a run or test, through onDeepLinkResult/onDeepLinkError)
 * gives a deep link result; checkForDeepLink hands it to its listener, at once when it is already
 * there, otherwise when it arrives. Each result reaches one listener once.
 */
public class MParticle
{
    private static final MParticle sInstance = new MParticle();

    private DeepLinkListener mListener;
    private DeepLinkResult mPendingResult;
    private DeepLinkError mPendingError;

    private MParticle()
    {
    }

    /**
     * Always returns the instance here, unlike the mParticle SDK, which returns null until
     * MParticle.start has run.
     */
    public static MParticle getInstance()
    {
        return sInstance;
    }

    public void checkForDeepLink(DeepLinkListener listener)
    {
        synchronized (this)
        {
            mListener = listener;
        }
        deliver();
    }

    /** Attribution found a deep link. */
    public void onDeepLinkResult(DeepLinkResult result)
    {
        synchronized (this)
        {
            mPendingResult = result;
            mPendingError = null;
        }
        deliver();
    }

    /** Attribution failed. */
    public void onDeepLinkError(DeepLinkError error)
    {
        synchronized (this)
        {
            mPendingError = error;
            mPendingResult = null;
        }
        deliver();
    }

    private void deliver()
    {
        DeepLinkListener listener;
        DeepLinkResult result;
        DeepLinkError error;
        synchronized (this)
        {
            if (mListener == null || (mPendingResult == null && mPendingError == null))
            {
                return;
            }
            listener = mListener;
            result = mPendingResult;
            error = mPendingError;
            mListener = null;
            mPendingResult = null;
            mPendingError = null;
        }
        if (result != null)
        {
            listener.onResult(result);
        }
        else
        {
            listener.onError(error);
        }
    }
}
