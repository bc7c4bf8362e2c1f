/*
 * Launch helper shared by the tests. It builds the boot activity from an intent, polls the main
 * looper until boot starts its next activity, builds ApplicationActivity from that intent, hands
 * it a surface texture and lets queued work run. Static state links one launch to the next: boot
 * keeps the last boot activity, and sRunning keeps the last engine activity, whose engine thread
 * is stopped before the next launch. idle() pushes an empty task through the engine queue between
 * two looper passes.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.valdano.base.ApplicationActivity;
import com.valdano.base.ApplicationBootActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import tv.milevex.youiengine.CYIActivity;
import tv.milevex.youiengine.CYITextureView;

/**
 * Plays the host's part in tests: starts the app as Android does, from the launcher intent to
 * ApplicationBootActivity through to a resumed ApplicationActivity with its surface.
 */
public final class AppStart
{
	public static final int SURFACE_WIDTH = 1280;
	public static final int SURFACE_HEIGHT = 720;

	/** The boot activity of the last launch. */
	public static ApplicationBootActivity boot;

	/**
	 * The last launched activity, kept so that the next launch can stop its engine thread.
	 */
	private static ApplicationActivity sRunning;

	private AppStart()
	{
	}

	public static Intent launcherIntent()
	{
		// The explicit class name resolves straight to the boot activity instead of going through
		// intent filters.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), ApplicationBootActivity.class.getName());
	}

	public static ApplicationActivity launch()
	{
		return launch(launcherIntent());
	}

	/**
	 * Boots with the given intent, then starts the activity boot asks for and gives it its surface.
	 * The UI mode service reports the configuration's UI mode type ("television" qualifier: TV), as
	 * a device's does.
	 */
	public static ApplicationActivity launch(Intent bootIntent)
	{
		stopEngineThread();
		Context context = RuntimeEnvironment.getApplication();
		// Keeps only the type bits of uiMode; a television qualifier yields
		// UI_MODE_TYPE_TELEVISION.
		int uiModeType = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
		shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(uiModeType);
		boot = Robolectric.buildActivity(ApplicationBootActivity.class, bootIntent).setup().get();
		// Boot copies assets in the background, so its next activity appears only after some
		// polling.
		Intent next = waitForStartedActivity(boot);
		// Built from boot's own forwarded intent, so its action, data and extras reach
		// ApplicationActivity.
		ApplicationActivity activity = Robolectric.buildActivity(ApplicationActivity.class, next).setup().get();
		sRunning = activity;
		// Calls the texture listener directly, as the texture view would once its surface exists.
		activity.onSurfaceTextureAvailable(new SurfaceTexture(false), SURFACE_WIDTH, SURFACE_HEIGHT);
		idle();
		return activity;
	}

	/**
	 * Stops the engine thread of the last launch (it may belong to an earlier test), so that one
	 * engine thread drains the engine queue at a time, as on a device.
	 */
	private static void stopEngineThread()
	{
		if (sRunning == null)
		{
			return;
		}
		try
		{
			Field field = CYIActivity.class.getDeclaredField("mYouiEngineViewThread");
			field.setAccessible(true);
			CYITextureView.CYISurfaceThread thread = (CYITextureView.CYISurfaceThread) field.get(sRunning);
			if (thread != null)
			{
				// As CYIActivity.onDestroy leaves it.
				thread.setSurfaceReady(false);
				thread.setRunning(false);
				// Waits at most two seconds; a thread still alive after that does not hold up the
				// launch.
				thread.join(2000);
			}
		}
		catch (ReflectiveOperationException | InterruptedException e)
		{
			throw new AssertionError(e);
		}
		// Cleared so that a later launch does not try to stop the same thread again.
		sRunning = null;
	}

	/** Runs the main looper until the activity starts another one (boot's asset copy runs in the background). */
	public static Intent waitForStartedActivity(android.app.Activity activity)
	{
		// Gives boot ten seconds to start its next activity before the wait fails.
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
			{
				return next;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("no activity started");
			}
			// A short pause between polls lets the background asset copy move on.
			sleep();
		}
	}

	/** Runs the main looper's due work and waits until the engine thread has run what was queued. */
	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
		// The empty task goes through the engine queue behind everything that was already queued.
		CYITextureView.processEngineQueue(new Runnable()
		{
			public void run()
			{
			}
		});
		// A second pass runs the main-looper work that the engine tasks posted back.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep()
	{
		try
		{
			Thread.sleep(10);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}
}
