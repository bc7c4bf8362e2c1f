package com.valdano.android.adobe.ui.utils;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class is responsible for sending analytic events to specified listener
 * 
 */
public class TvePickerAnalyticsHelper {
	protected static final String TAG = TvePickerAnalyticsHelper.class.getSimpleName();
	private static TvePickerAnalyticsHelper instance_ = null;
	
    // analytic event
    public static final String EVENT_KEY_COUNTRY = "country";
    public static final String EVENT_KEY_SAVED_PROVIDER = "savedProvider";
    public static final String EVENT_KEY_MVPD = "mvpd";

    public static final String EVENT_TYPE_PICKER_VIEW = "PickerView";
    public static final String EVENT_TYPE_LIST_VIEW = "MvpdListView";
    public static final String EVENT_TYPE_HELP_OPEN = "HelpOpen";
    public static final String EVENT_TYPE_MVPD_NOT_FOUND = "MvpdNotFound";
    public static final String EVENT_TYPE_SIGN_IN = "MvpdSignIn";
    public static final String EVENT_TYPE_SIGN_IN_SUCCESS = "MvpdSignInSuccess";
    public static final String EVENT_TYPE_PICKER_CLOSE = "PickerClose";
	
	/** Armed once an object of this class is created to continually
	 * read off of the queue once something is added until interrupted.
	 */
	private Runnable dispatchLoop = new Runnable() {
		@Override
		public void run() {
			while (true) {
				try {
					// take() blocks until an event is queued, so the loop waits instead of
					// spinning; interruption is its only exit.
					AnalyticsEvent analyticsEvent = analyticsEventQueue.take();
					// Events taken while no listener is set are dropped and never re-queued.
					if (analyticsEvent != null && analyticsListener != null) {
						analyticsListener.onAnalyticsEvent
												(analyticsEvent.getType()
												,analyticsEvent.getValueMap()
												);
					}
				} catch (InterruptedException e) {
					// Clears the field once the loop ends; nothing in this class starts a new
					// posting thread afterwards.
					analyticsPostThread = null;
					Log.v(TAG, "exiting analytic posting thread");
					return;
				}
			}
		}
	};
	/** Interface for registering analytic events */
	public interface AnalyticsListener {
		/** Provides type of event and related values
		 * @param eventType Analytic event
		 * @param valueMap Data transferred in Analytic event
		 */
		public void onAnalyticsEvent(String eventType, Map<String, String> valueMap);
	}
	/** Queue for analytic event to be published */
	private BlockingQueue<AnalyticsEvent> analyticsEventQueue = new LinkedBlockingQueue<AnalyticsEvent>();
	/** Thread for publishing analytic events */
	private Thread analyticsPostThread = new Thread(dispatchLoop);
	/** Listener to which the analytic events will be delivered. */
	private AnalyticsListener analyticsListener;
	
	/** Default constructor which gets the analytic publishing thread
	 * ready for data.
	 */
	public TvePickerAnalyticsHelper() {
		// get the publishing thread going.
		analyticsPostThread.setDaemon(true);
		analyticsPostThread.setName("TveAuthAnalyticsEventPostingThread");
		// Started in the constructor so events queued right after creation are delivered. As a
		// daemon, it does not keep the process alive.
		analyticsPostThread.start();
	}

	/** Return the instance of TVE picker analytics helper. 
	 * @return Single instance of {@link TvePickerAnalyticsHelper}
	 */
	public static TvePickerAnalyticsHelper getInstance() {
		// double-checked lazy initialization
		{
			// The second null check inside the lock stops two threads that both saw null from each
			// creating a helper, and with it a second posting thread.
			if (instance_ == null) {
				synchronized (TvePickerAnalyticsHelper.class) {
					if (instance_ == null) {
						instance_ = new TvePickerAnalyticsHelper();
					}
				}
			}
			return instance_;
		}
	}
	/** Post an analytic event for later publishing.
	 * @param eventType The identifier of the analytic event
	 * @param valueMap A Map containing the data of the analytics event
	 */
	public void putEvent(String eventType, Map<String, String> valueMap) {
		// The queue is unbounded, so add() neither blocks nor rejects for capacity. The map
		// reaches the listener as the same object passed here.
		analyticsEventQueue.add(new AnalyticsEvent(eventType, valueMap));
	}
	/** Set a new {@link AnalyticsListener} to which Analytic events are delivered
	 * @param analyticsListener The new AnalyticsListener
	 */
	public void setAnalyticsListener(AnalyticsListener analyticsListener) {
		// Applies to every event taken from the queue after this point, including events queued
		// before it was set.
		this.analyticsListener = analyticsListener;
	}
	/** Class definition for AnalyticEvent*/
	private static class AnalyticsEvent {
		/** Type of analytic event*/
		private String type;
		/** Map of value pairs against analytic event*/
		private Map<String, String> valueMap;
		/** Parameterized constructor
		 * @param type Type of analytic event
		 * @param valueMap Map of value pairs against analytic event
		 */
		public AnalyticsEvent(String type, Map<String, String> valueMap) {
			this.type = type;
			this.valueMap = valueMap;
		}
		/** Get type of analytic event.
		 * @return Type of analytic event
		 */
		public String getType() {
			return type;
		}
		/** Return map of value pairs against analytic event
		 * @return Map of value pairs
		 */
		public Map<String, String> getValueMap() {
			return valueMap;
		}
	}
}
