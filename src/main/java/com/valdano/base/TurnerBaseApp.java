/*
 * Publishes the application in a static field once onCreate runs. Before that the field is null.
 */
package com.valdano.base;

import android.app.Application;

/**
 * The application. AppObj is the instance that the casting SDKs are started with.
 */
public class TurnerBaseApp extends Application
{
	public static TurnerBaseApp AppObj;

	@Override
	public void onCreate()
	{
		super.onCreate();
		AppObj = this;
	}
}
