package com.valdano.base;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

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
			for (Method method : target.getClass().getDeclaredMethods())
			{
				if (method.getName().equals(name) && method.getParameterCount() == args.length)
				{
					method.setAccessible(true);
					return method.invoke(target, args);
				}
			}
			throw new AssertionError("no method " + name);
		}
		catch (ReflectiveOperationException e)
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
			call(bridge, "_init", nativePointer);
			return bridge;
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The engine's video-info answer for a video: title, stream, token, MVPD, preview and lander as given. */
	static void videoInfo(BelsarioBridge bridge, String guid, String title, String streamUrl, boolean isPreview, String lander)
	{
		call(bridge, "_onVideoInfoRequestSucceeded", guid, title, "http://img/" + guid, streamUrl, "token-" + guid, "Franchise",
				"show1", "2", "5", "episode", "mvpd1", "media-" + guid, "adobe-" + guid, "hash1", "aspen1",
				false, isPreview, false, true, false, 30000L, lander);
	}
}
