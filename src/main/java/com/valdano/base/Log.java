/*
 * Package-private static wrappers over android.util.Log. Each passes the message through
 * String.valueOf, so a null message logs as the text null.
 */
package com.valdano.base;

/**
 * The app's log: each line goes on to Android's log under the caller's tag.
 */
final class Log
{
	private Log()
	{
	}

	static void v(String tag, String message)
	{
		android.util.Log.v(tag, String.valueOf(message));
	}

	static void d(String tag, String message)
	{
		android.util.Log.d(tag, String.valueOf(message));
	}

	static void i(String tag, String message)
	{
		android.util.Log.i(tag, String.valueOf(message));
	}

	static void e(String tag, String message)
	{
		android.util.Log.e(tag, String.valueOf(message));
	}
}
