package tv.milevex.youiengine;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import enginestub.EngineRecorder;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the engine activity as Android does (create, start, resume, then its surface) and plays
 * the engine's part: it calls `_name` methods and `(CYIActivity, long)` constructors by reflection.
 */
public final class EngineRun
{
    /** The engine activity as the manifest declares it: the engine library and its config changes. */
    public static class EngineActivity extends CYIActivity {}

    public static ActivityController<EngineActivity> controller;

    public static CYIActivity launch()
    {
        return launch(null);
    }

    public static CYIActivity launch(Bundle savedState)
    {
        ActivityInfo ai = new ActivityInfo();
        ai.name = EngineActivity.class.getName();
        ai.packageName = RuntimeEnvironment.getApplication().getPackageName();
        ai.configChanges = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE
                | ActivityInfo.CONFIG_SCREEN_LAYOUT | ActivityInfo.CONFIG_KEYBOARD | ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
        ai.metaData = new Bundle();
        ai.metaData.putString(CYIActivity.META_DATA_LIB_NAME, "TNT");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(ai);
        controller = Robolectric.buildActivity(EngineActivity.class);
        if (savedState == null) controller.setup(); else controller.setup(savedState);
        CYIActivity activity = controller.get();
        activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        idle();
        return activity;
    }

    /** Runs the main looper's due work, then waits until the engine thread's queue is empty. */
    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
        CYITextureView.processEngineQueue(new Runnable() { public void run() {} });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the activity, so that its engine thread stops. */
    public static void finish()
    {
        if (controller != null && !controller.get().isDestroyed())
            controller.pause().stop().destroy();
        controller = null;
        EngineRecorder.clear();
    }

    /** Calls a method by name as the engine does through JNI (access ignored). */
    public static Object call(Object target, String name, Object... args) throws Exception
    {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
        throw new NoSuchMethodException(name);
    }

    /** Creates an engine-made object through its (CYIActivity, long) constructor. */
    public static <T> T create(Class<T> type, CYIActivity activity, long pointer) throws Exception
    {
        Constructor<T> c = type.getDeclaredConstructor(CYIActivity.class, long.class);
        c.setAccessible(true);
        return c.newInstance(activity, pointer);
    }

    /** The engine calls recorded so far whose text starts with the prefix. */
    public static List<String> calls(String prefix)
    {
        List<String> found = new ArrayList<String>();
        for (String call : EngineRecorder.calls())
            if (call.startsWith(prefix)) found.add(call);
        return found;
    }
}
