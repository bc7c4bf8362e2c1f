/*
 * Forwards playback events to a comScore ReducedRequirementsStreamingAnalytics object, which
 * stands for the current player session. The constructor creates the first one and registers with
 * native code through nativeOnCreate. _stopPlayerSession drops the object, and the next ad,
 * content or stop event lazily creates a fresh one, so events after a stop start a new session
 * instead of failing on null.
 */
package com.valdano.base;

import com.comscore.streaming.ReducedRequirementsStreamingAnalytics;

import java.util.HashMap;

public class ComScoreBridge
{
    private static String LOG_TAG = "ComScoreBridge.java";
    private ReducedRequirementsStreamingAnalytics streamingAnalytics;

    public ComScoreBridge()
    {
        streamingAnalytics = new ReducedRequirementsStreamingAnalytics();

        nativeOnCreate();
    }

    /**
     * Replaces any current analytics object, so state from the previous session is not carried
     * over.
     */
    private void _startNewPlayerSession()
    {
        android.util.Log.d(LOG_TAG, "_startNewPlayerSession");
        streamingAnalytics = new ReducedRequirementsStreamingAnalytics();
    }

    private void _startedVideoAdvertisement(long iLength, int eAdType)
    {
        android.util.Log.d(LOG_TAG, "_startedVideoAdvertisement: length: " + iLength + " adType: " + eAdType);

        if (this.streamingAnalytics == null)
        {
            _startNewPlayerSession();
        }

        HashMap<String,String> metadata = new HashMap<String, String>();
        // Clip length label
        metadata.put("ns_st_cl", String.valueOf(iLength));

        streamingAnalytics.playVideoAdvertisement(metadata, eAdType);
    }

    private void _startedVideoContent(String[] keys, String[] values, int eContentType)
    {
        android.util.Log.d(LOG_TAG, "_startedVideoContent: " + eContentType);

        if (this.streamingAnalytics == null)
        {
            _startNewPlayerSession();
        }

        HashMap<String,String> metadata = new HashMap<String, String>();

        // values must have at least as many entries as keys, or values[i] throws; with a duplicate
        // key the later value wins.
        for(int i = 0; i < keys.length; ++i) {
            metadata.put(keys[i], values[i]);
            android.util.Log.d(LOG_TAG, "    " + keys[i] + " : " + values[i]);
        }

        streamingAnalytics.playVideoContentPart(metadata, eContentType);
    }

    private void _stoppedVideo()
    {
        android.util.Log.d(LOG_TAG, "_stoppedVideo");
        if (this.streamingAnalytics == null)
        {
            _startNewPlayerSession();
        }

        streamingAnalytics.stop();
    }

    private void _stopPlayerSession()
    {
        android.util.Log.d(LOG_TAG, "_stopPlayerSession");
        // Setting null ends the session; the null checks in the event methods above rely on this.
        streamingAnalytics = null;
    }

    ////////////////////////////////////////
    /// Native Methods Declaration
    ////////////////////////////////////////

    private native void nativeOnCreate();
}
