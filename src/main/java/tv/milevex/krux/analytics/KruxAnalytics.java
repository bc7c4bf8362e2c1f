/*
 * Forwards an analytics event to the Krux event aggregator as one Bundle holding the event ID plus
 * a single caller-supplied key/value pair.
 */
package tv.milevex.krux.analytics;

import android.os.Bundle;
import android.util.Log;

import com.krux.androidsdk.aggregator.KruxEventAggregator;

import tv.milevex.youiengine.CYIActivity;

public class KruxAnalytics {

	private static final String LOG_TAG = "KruxAnalytics";
	
	public KruxAnalytics(CYIActivity activity, long nativePointer) {
		Log.d(LOG_TAG, "Creating KruxAnalytics...activity is " + activity);
		
	}

	public void notifyEvent(String sEventID, String sKey, String sValue) {
		Log.d(LOG_TAG, "Sending KruxAnalytics event: " + sEventID + " key: " + sKey + " value: " + sValue);
		
		Bundle eventBundle = new Bundle();
		eventBundle.putString("event_id", sEventID);
		// If sKey is "event_id", this put replaces the event ID stored on the line above.
		eventBundle.putString(sKey, sValue);
		KruxEventAggregator.fireEvent("event_uid", eventBundle);
				
		Log.d(LOG_TAG, "KruxAnalytics event completed");
	}
}
