/*
 * Starts, restores and finishes the app's activity for the youiengine tests and makes the calls
 * the engine would make. The static activity field holds whichever activity was last launched or
 * restored. finish tears that activity down and clears EngineRecorder, and idle and launch pass
 * straight to AppStart. call and create reach private methods and constructors by reflection.
 * calls filters the recorder's log by prefix.
 */
package tv.milevex.youiengine;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import androidx.test.platform.app.InstrumentationRegistry;
import com.valdano.base.ApplicationActivity;
import enginestub.EngineRecorder;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testsupport.AppStart;

/**
 * Starts the app as Android does (testsupport.AppStart: launcher intent, boot, ApplicationActivity
 * with its surface) and plays the engine's part: it calls `_name` methods and `(CYIActivity, long)`
 * constructors by reflection.
 */
public final class EngineRun
{
    /**
     * Set by launch and restore and nulled by finish, so a second finish does nothing.
     */
    public static CYIActivity activity;

    public static CYIActivity launch()
    {
        activity = AppStart.launch();
        return activity;
    }

    /** Android recreating ApplicationActivity from its saved state (no boot), with its surface. */
    public static CYIActivity restore(Bundle savedState)
    {
        // An explicit component intent so that Robolectric builds ApplicationActivity directly,
        // skipping the launcher and boot.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), ApplicationActivity.class.getName());
        // setup with the bundle runs create through resume, handing the saved state to create and
        // to the restore step.
        activity = Robolectric.buildActivity(ApplicationActivity.class, intent).setup(savedState).get();
        // Robolectric gives no real surface, so the texture callback is invoked by hand at
        // 1280×720 to give the engine one, as launch does.
        activity.onSurfaceTextureAvailable(new SurfaceTexture(false), 1280, 720);
        // Idles so that work posted during create and surface setup has run before the caller
        // reads any calls.
        idle();
        return activity;
    }

    /** Runs the main looper's due work, then waits until the engine thread's queue is empty. */
    public static void idle()
    {
        AppStart.idle();
    }

    /**
     * Keeps the engine thread on one task until the returned latch is counted down, so that what is
     * posted meanwhile waits in the engine queue.
     */
    public static CountDownLatch holdEngine() throws InterruptedException
    {
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // Posted to the engine queue. held is counted down once the engine thread starts the task,
        // and the 10 s bound on release keeps a test that never releases from blocking the engine
        // thread for good.
        CYITextureView.postToEngineQueue(new Runnable() { public void run() {
            held.countDown();
            try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
        }});
        // On return the engine thread is inside the task, so anything posted afterwards queues
        // behind it until the latch is counted down.
        held.await(10, TimeUnit.SECONDS);
        return release;
    }

    /** Pauses, stops and destroys the activity as Android does when it goes away. */
    public static void finish()
    {
        // Skips the callbacks when nothing was launched or the activity is already destroyed, for
        // example after a test destroys it itself. The field and the recorder are reset either
        // way.
        if (activity != null && !activity.isDestroyed()) {
            Instrumentation host = InstrumentationRegistry.getInstrumentation();
            host.callActivityOnPause(activity);
            host.callActivityOnStop(activity);
            host.callActivityOnDestroy(activity);
        }
        activity = null;
        // Clears the log so that calls made during teardown never reach the next test's
        // assertions.
        EngineRecorder.clear();
    }

    /** Calls a method by name as the engine does through JNI (access ignored). */
    public static Object call(Object target, String name, Object... args) throws Exception
    {
        // Starts from the target's runtime class, so a method declared in a superclass is still
        // found by the walk upward.
        return call(target, target.getClass(), name, args);
    }

    /** The same, looking the method up from the given class; a static one takes a null target. */
    public static Object call(Object target, Class<?> type, String name, Object... args) throws Exception
    {
        // The first method found with the given name and argument count wins. Parameter types are
        // not compared, and getDeclaredMethods lists methods in no fixed order.
        for (Class<?> c = type; c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    // Boxed arguments are unwrapped by invoke, and an exception thrown by the
                    // method arrives wrapped in InvocationTargetException.
                    return m.invoke(target, args);
                }
        // Reached only when no class up the chain declares a match.
        throw new NoSuchMethodException(name);
    }

    /** Creates an engine-made object through its (CYIActivity, long) constructor. */
    public static <T> T create(Class<T> type, CYIActivity activity, long pointer) throws Exception
    {
        // Only a constructor taking exactly (CYIActivity, long) matches, and the long is passed
        // through as given.
        Constructor<T> c = type.getDeclaredConstructor(CYIActivity.class, long.class);
        c.setAccessible(true);
        return c.newInstance(activity, pointer);
    }

    /** The engine calls recorded so far whose text starts with the prefix. */
    public static List<String> calls(String prefix)
    {
        List<String> found = new ArrayList<String>();
        // The result keeps the recorder's order and is a new list, so a later clear does not empty
        // it.
        for (String call : EngineRecorder.calls())
            if (call.startsWith(prefix)) found.add(call);
        return found;
    }
}
