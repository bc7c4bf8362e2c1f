/*
 * Launches from the launcher intent and checks the order of engine calls: the asset copy comes
 * first, then both native onCreate calls, then resume, then surface creation. It also checks the
 * paths handed to the engine's onCreate.
 */
package com.valdano.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import enginestub.EngineRecorder;
import testsupport.AppStart;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void launcherBootsIntoTheEngineActivityWithItsSurface()
	{
		EngineRecorder.clear();
		ApplicationActivity activity = AppStart.launch();

		List<String> calls = EngineRecorder.calls();
		assertFalse(activity.isFinishing());
		assertTrue(calls.toString(), calls.get(0).startsWith("CYIActivity.nativeCopyAssets("));
		int bridges = calls.indexOf("ApplicationActivity.nativeOnCreate()");
		int resumed = calls.indexOf("CYIActivity.nativeOnResume()");
		int surface = calls.indexOf("CYIActivity.nativeSurfaceCreated(object, 160, 160)");
		// BelsarioBridge's native onCreate must be recorded before ApplicationActivity's.
		assertTrue(calls.toString(), bridges > calls.indexOf("BelsarioBridge.nativeOnCreate()"));
		assertTrue(calls.toString(), bridges < resumed && resumed < surface);
		// The first two arguments must be the activity's files directory and the external storage
		// directory.
		assertTrue(calls.contains("CYIActivity.nativeOnCreate(" + activity.getFilesDir() + ", "
				+ android.os.Environment.getExternalStorageDirectory() + ", 35, 1.0.0, object, null)"));
	}
}
