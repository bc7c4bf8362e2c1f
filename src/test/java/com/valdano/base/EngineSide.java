/*
 * Reflection helpers that let tests act as the engine on the Java side. They invoke private
 * underscore methods, give the activity's casting bridge a native pointer, end an activity through
 * its lifecycle and feed in a canned video-info answer. Every reflective failure is rethrown as
 * AssertionError, so a test fails at once without declaring checked exceptions.
 */
package com.valdano.base;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;

import java.lang.reflect.Field;

import tv.milevex.youiengine.EngineRun;

/**
 * Calls the Java side as the engine does: private `_name` methods and fields by reflection (JNI
 * ignores Java access).
 */
final class EngineSide
{
	private EngineSide()
	{
	}

	static Object call(Object target, String name, Object... args)
	{
		try
		{
			return EngineRun.call(target, name, args);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** The activity's casting bridge, its native pointer set as the engine sets it. */
	static BelsarioBridge bridge(ApplicationActivity activity, long nativePointer)
	{
		try
		{
			Field field = ApplicationActivity.class.getDeclaredField("m_belsarioBridge");
			field.setAccessible(true);
			BelsarioBridge bridge = (BelsarioBridge) field.get(activity);
			// Gives the bridge its native pointer, as the engine's first call does, before the
			// test uses the bridge.
			call(bridge, "_init", nativePointer);
			return bridge;
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Ends a launched activity as Android would, so that its frame loop and engine thread stop. */
	static void end(ApplicationActivity activity)
	{
		// A null or already destroyed activity is skipped, so end may follow another teardown
		// without running the lifecycle again.
		if (activity != null && !activity.isDestroyed())
		{
			getInstrumentation().callActivityOnPause(activity);
			getInstrumentation().callActivityOnStop(activity);
			getInstrumentation().callActivityOnDestroy(activity);
		}
	}

	/** The engine's video-info answer for a video: title, stream, token, MVPD, preview and lander as given. */
	static void videoInfo(BelsarioBridge bridge, String guid, String title, String streamUrl, boolean isPreview, String lander)
	{
		// The argument order must match the bridge method's parameters, and the image, token,
		// media and adobe values are built from guid so that each video's answer differs.
		call(bridge, "_onVideoInfoRequestSucceeded", guid, title, "http://img/" + guid, streamUrl, "token-" + guid, "Franchise",
				"show1", "2", "5", "episode", "mvpd1", "media-" + guid, "adobe-" + guid, "hash1", "aspen1",
				false, isPreview, false, true, false, 30000L, lander);
	}
}
