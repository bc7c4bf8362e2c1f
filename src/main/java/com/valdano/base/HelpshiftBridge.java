/*
 * Keeps the application and activity it was created with and logs its creation. It has no methods,
 * so building it is its only effect.
 */
package com.valdano.base;

import android.app.Activity;
import android.app.Application;

/**
 * Helpshift support bridge. The app only creates it, with the application and the activity.
 */
public class HelpshiftBridge
{
	private static final String LOG_TAG = "HelpshiftBridge";
	private final Application m_application;
	private final Activity m_activity;

	public HelpshiftBridge(Application application, Activity activity)
	{
		Log.d(LOG_TAG, "HelpshiftBridge created");
		m_application = application;
		m_activity = activity;
	}
}
