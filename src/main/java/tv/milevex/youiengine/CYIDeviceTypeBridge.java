/*
 * Answers two device questions from static build fields and the current UI mode, keeping no state
 * of its own.
 */
package tv.milevex.youiengine;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Tells what kind of device the app runs on: a Fire TV, or any TV (a 10-foot screen).
 */
public class CYIDeviceTypeBridge
{
	/**
	 * A Fire TV is an Amazon device whose model starts with "AFT" (Amazon's tablets are not).
	 */
	public static boolean isFireTV()
	{
		// The manufacturer check ignores case, and the null check keeps startsWith from running on
		// a missing model.
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null && Build.MODEL.startsWith("AFT");
	}

	/**
	 * A TV is a device in the television UI mode, or a Fire TV.
	 */
	public static boolean isDeviceTV(Context context)
	{
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		// A null UiModeManager counts as not being in television mode, which leaves the Fire TV
		// check to decide.
		boolean bTelevisionMode = uiModeManager != null
				&& uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
		return bTelevisionMode || isFireTV();
	}
}
