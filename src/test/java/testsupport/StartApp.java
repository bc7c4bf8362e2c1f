/*
 * Launches the app under Robolectric twice, once on the default phone configuration and once on an
 * xlarge landscape television configuration. Each launch prints which activities ran, the casting
 * log lines and every recorded engine call. The drawsForReal hook decides whether a launch also
 * saves screenshots of the boot and engine activities.
 */
package testsupport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valdano.base.ApplicationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import enginestub.EngineRecorder;

/**
 * The start command (README): Android's part, played by Robolectric. Launches the app on a phone
 * and on a TV and prints what reached the engine. Its subclass StartAppScreens does the same where
 * views draw for real, and saves a screenshot of each screen in target/screens; there a
 * SurfaceTexture's surface is not valid, so the engine gets no surface. Each runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void phone() throws IOException
	{
		start("phone");
	}

	@Test
	@Config(qualifiers = "xlarge-land-television")
	public void tv() throws IOException
	{
		start("tv");
	}

	/**
	 * False here, because screenshots need the native graphics mode that the subclass turns on.
	 */
	protected boolean drawsForReal()
	{
		return false;
	}

	private void start(String device) throws IOException
	{
		// Both logs are cleared so the printout covers this launch alone.
		EngineRecorder.clear();
		ShadowLog.clear();
		ApplicationActivity activity = AppStart.launch();
		System.out.println("[" + device + "] boot: " + AppStart.boot.getClass().getName() + ", then " + activity.getClass().getName()
				+ " (" + (activity.isFinishing() ? "finishing" : "running") + ")");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TurnerBaseApp"))
		{
			System.out.println("[" + device + "] casting: " + item.msg);
		}
		for (String call : EngineRecorder.calls())
		{
			System.out.println("[" + device + "] engine: " + call);
		}
		if (drawsForReal())
		{
			// AppStart.boot still holds the boot activity of the launch just made.
			screenshot(AppStart.boot, device + "-1-splash");
			screenshot(activity, device + "-2-engine");
		}
	}

	private static void screenshot(Activity activity, String name) throws IOException
	{
		View view = activity.getWindow().getDecorView();
		// The bitmap is sized to the decor view; a view that is not laid out yet, with zero width
		// or height, makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		// target/screens is resolved against the working directory and created when it is missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality argument has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getPath());
	}
}
