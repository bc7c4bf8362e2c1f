/*
 * Logs its creation and keeps the context it was given. Building it is its only effect.
 */
package com.valdano.base;

import android.content.Context;

/**
 * Kochava attribution bridge. The app only creates it, with the application context.
 */
public class KochavaBridge
{
	private static final String LOG_TAG = "KochavaBridge";
	private final Context m_context;

	public KochavaBridge(Context context)
	{
		Log.d(LOG_TAG, "KochavaBridge created");
		m_context = context;
	}
}
