/*
 * Drives CYIActivity the way Android and the engine would, and checks lifecycle, surface, memory,
 * orientation, back, saved state, dream, asset copying and engine-thread behaviour through the
 * text of calls logged by EngineRecorder. EngineRun.launch starts the app, and EngineRun.idle runs
 * due main-looper work and drains the engine queue before calls are read. The @After finish
 * destroys the activity and clears the recorder, so no test sees another test's calls. The last
 * two tests run threads against the static engine queues of CYITextureView and inspect the engine
 * thread itself.
 */
package tv.milevex.youiengine;

import static org.junit.Assert.*;
import static tv.milevex.youiengine.EngineRun.calls;

import android.content.ComponentCallbacks2;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import androidx.test.platform.app.InstrumentationRegistry;
import com.valdano.base.ApplicationActivity;
import enginestub.EngineRecorder;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineActivityTest
{
    /**
     * Runs even when a test fails, so a leftover activity or recorded calls never leak into the
     * next test.
     */
    @After
    public void tearDown()
    {
        EngineRun.finish();
    }

    @Test
    public void lifecycleSurfaceAndUpdateLoopReachTheEngine() throws Exception
    {
        CYIActivity activity = EngineRun.launch();
        assertEquals(1, calls("CYIActivity.nativeOnCreate(").size());
        // A fresh launch has no saved state, so the engine-state argument given to nativeOnCreate
        // is recorded as null.
        assertTrue(calls("CYIActivity.nativeOnCreate(").get(0).endsWith(", null)"));
        assertEquals(Arrays.asList("CYIActivity.nativeOnStart()"), calls("CYIActivity.nativeOnStart"));
        assertEquals(Arrays.asList("CYIActivity.nativeOnResume()"), calls("CYIActivity.nativeOnResume"));
        assertEquals(1, calls("CYIActivity.nativeSurfaceCreated(object, ").size());
        // Before the test idles, launch has recorded exactly two updates with false. The idles
        // below must add updates with true.
        assertEquals(2, calls("CYIActivity.nativeUpdate(false)").size());

        // The update loop runs while the activity is started.
        EngineRun.idle();
        EngineRun.idle();
        // Checked as at least two rather than exactly two, because the number of frames due on
        // each idle is not fixed.
        assertTrue(calls("CYIActivity.nativeUpdate(true)").size() >= 2);

        activity.onSurfaceTextureSizeChanged(new SurfaceTexture(0), 1920, 1080);
        // The prefix stops after the size, so any further recorded arguments are not compared.
        assertEquals(1, calls("CYIActivity.nativeSurfaceChanged(object, 1920, 1080, ").size());
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // Recorded in call order, with onLowMemory first. The values match Android's
        // TRIM_MEMORY_COMPLETE (80) and TRIM_MEMORY_RUNNING_LOW (10).
        assertEquals(Arrays.asList("CYIActivity.nativeOnLowMemory(80)", "CYIActivity.nativeOnLowMemory(10)"),
                calls("CYIActivity.nativeOnLowMemory"));

        // A handled orientation change: Android updates the resources, then tells the activity.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        // Flips whichever orientation the activity starts in, so the test does not depend on the
        // default. The expected argument !portrait is true exactly when the new orientation is
        // portrait.
        boolean portrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
        config.orientation = portrait ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        // The resources are updated before the callback, in the order Android uses for a handled
        // change.
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        activity.onConfigurationChanged(config);
        assertEquals(Arrays.asList("CYIActivity.nativeOnOrientationChanged(" + !portrait + ")"),
                calls("CYIActivity.nativeOnOrientationChanged"));
        // The change is handled in place, so the activity must not have been torn down.
        assertFalse(activity.isDestroyed());

        activity.setStatusBarVisibility(false);
        activity.setNavigationBarVisibility(false);
        // Idles before reading the window so that any work posted by the visibility calls has run.
        EngineRun.idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        activity.onSurfaceTextureDestroyed(new SurfaceTexture(0));
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(activity);
        host.callActivityOnStop(activity);
        // The recorder is cleared after stop, so the idle below can only show updates made once
        // the loop should have stopped.
        EngineRecorder.clear();
        EngineRun.idle();
        assertEquals(0, calls("CYIActivity.nativeUpdate").size());
        host.callActivityOnDestroy(activity);
        // Everything recorded since the clear: the surface destruction and then the destroy, in
        // that order, with no update between them.
        assertEquals(Arrays.asList("CYIActivity.nativeSurfaceDestroyed()", "CYIActivity.nativeOnDestroy()"), EngineRecorder.calls());
    }

    @Test
    public void backGoesToTheEngineFirstThenToAndroid()
    {
        CYIActivity activity = EngineRun.launch();
        activity.onBackPressed();
        // Idles so that queued work has run before the back press is counted and the finishing
        // state is read.
        EngineRun.idle();
        assertEquals(1, calls("CYIActivity.nativeOnBackPressed()").size());
        // The engine stand-in does not handle it, so Android finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void engineStateBytesAreSavedAndGivenBackOnCreate()
    {
        CYIActivity activity = EngineRun.launch();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, new Bundle());
        // Saving state asks the engine for its bytes exactly once.
        assertEquals(1, calls("CYIActivity.nativeOnSaveInstanceState()").size());
        // finish also clears the recorder, so the nativeOnCreate read below comes only from the
        // restore.
        EngineRun.finish();

        // The engine stand-in saves no bytes; Android recreates the activity with some.
        Bundle saved = new Bundle();
        // The bundle key under which the activity expects the engine's saved bytes.
        saved.putByteArray("tv.milevex:native_state", new byte[] {1, 2, 3});
        EngineRun.restore(saved);
        // The recorded argument ends in [3] instead of null, so the saved bytes reached
        // nativeOnCreate.
        assertTrue(calls("CYIActivity.nativeOnCreate(").get(0).endsWith(", [3])"));
    }

    @Test
    public void dreamingReachesTheLatestActivityOnce()
    {
        EngineRun.launch();
        // A first activity is launched and destroyed first. If it still received broadcasts, each
        // dream call would appear twice.
        EngineRun.finish();
        CYIActivity activity = EngineRun.launch();
        activity.sendBroadcast(new Intent(Intent.ACTION_DREAMING_STARTED));
        EngineRun.idle();
        activity.sendBroadcast(new Intent(Intent.ACTION_DREAMING_STOPPED));
        EngineRun.idle();
        assertEquals(Arrays.asList("CYIActivity.nativeOnDreamStarted()", "CYIActivity.nativeOnDreamStopped()"),
                calls("CYIActivity.nativeOnDream"));
    }

    @Test
    public void assetsAreCopiedOncePerProcess() throws Exception
    {
        // The flag is read and written with a null target, so it is static and shared by every
        // activity in the process.
        Field copied = CYIActivity.class.getDeclaredField("mAssetsCopied");
        copied.setAccessible(true);
        // Boot copies the assets; when Android recreates the activity without boot, the activity
        // copies them, once.
        copied.set(null, false);
        EngineRun.restore(new Bundle());
        EngineRun.idle();
        // Captured before finish clears the recorder. calls returns a new list, so the clear does
        // not empty it.
        List<String> copies = calls("CYIActivity.nativeCopyAssets");
        EngineRun.finish();
        EngineRun.restore(new Bundle());
        EngineRun.idle();
        assertEquals(1, copies.size());
        // The second restore in the same process finds the flag set and copies nothing.
        assertEquals(0, calls("CYIActivity.nativeCopyAssets").size());
    }

    @Test
    public void destroyBeforeFirstResumeEndsCleanly()
    {
        // Built directly through Robolectric, with no surface, start or resume, and destroyed
        // straight after create. The test passes if nothing throws.
        Robolectric.buildActivity(ApplicationActivity.class).create().destroy();
    }

    /**
     * The timeout turns a hang into a failure instead of a stuck test run.
     */
    @Test(timeout = 20000)
    public void engineQueueWaitsNeitherHangNorSpin() throws Exception
    {
        CYIActivity activity = EngineRun.launch();
        // Several threads hand the engine work and wait for it, as the UI and player threads do.
        final AtomicInteger ran = new AtomicInteger();
        // Four threads each hand the engine 2000 tasks and wait for each one, so 4 × 2000 = 8000
        // tasks must run.
        Thread[] callers = new Thread[4];
        for (int t = 0; t < callers.length; t++) {
            callers[t] = new Thread(new Runnable() { public void run() {
                for (int i = 0; i < 2000; i++)
                    CYITextureView.processEngineQueue(new Runnable() { public void run() { ran.incrementAndGet(); } });
            }});
            callers[t].start();
        }
        for (Thread caller : callers) {
            // The join is bounded at 5 s, and isAlive then tells a hung wait apart from a finished
            // thread.
            caller.join(5000);
            assertFalse("a wait for the engine queue never woke", caller.isAlive());
        }
        assertEquals(8000, ran.get());

        // With both queues empty the engine thread sleeps instead of holding a core.
        Field threadField = CYIActivity.class.getDeclaredField("mYouiEngineViewThread");
        threadField.setAccessible(true);
        // Thread CPU time is in nanoseconds, so dividing by 1,000,000 gives milliseconds. Over 500
        // ms of idle wall time the engine thread may use less than 100 ms.
        long id = ((Thread) threadField.get(activity)).getId();
        long before = ManagementFactory.getThreadMXBean().getThreadCpuTime(id);
        Thread.sleep(500);
        long usedMs = (ManagementFactory.getThreadMXBean().getThreadCpuTime(id) - before) / 1000000;
        assertTrue("engine thread used " + usedMs + " ms of CPU while idle", usedMs < 100);
    }

    @Test(timeout = 20000)
    public void aWaitForTheEngineQueueEndsOnlyAfterItsTaskHasRun() throws Exception
    {
        CYIActivity activity = EngineRun.launch();
        // The frame loop is stopped, as onStop stops it, so only this test's tasks reach the engine.
        activity.resetUpdateTimer();
        EngineRun.idle();
        Thread engine = activity.getTextureView().getThread();
        final AtomicBoolean ran = new AtomicBoolean();
        // Holding this monitor makes the engine thread block when it tries to enter it after
        // emptying its queues. This pins it at that moment while the new task is handed over.
        synchronized (CYITextureView.mNotifyEmpty) {
            // The engine thread has run a task and, its queues empty, is about to say so...
            CYITextureView.postToEngineQueue(new Runnable() { public void run() { } });
            // Polls every 5 ms. BLOCKED is taken to mean the engine thread is waiting for the
            // monitor held here.
            while (engine.getState() != Thread.State.BLOCKED)
                Thread.sleep(5);
            // ...when a slower task is handed to it and waited for.
            CYITextureView.processEngineQueue(new Runnable() { public void run() {
                // The 300 ms sleep makes the task slow, so a wait that woke early would return
                // before ran is set.
                try { Thread.sleep(300); } catch (InterruptedException e) { }
                ran.set(true);
            }});
        }
        // Read after the monitor is released. A false value means processEngineQueue returned
        // before its task ran.
        assertTrue("the wait ended before its task ran", ran.get());
    }
}
