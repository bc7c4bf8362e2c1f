package enginestub;

import java.util.ArrayList;
import java.util.List;

/**
 * Native engine stand-in, its Java side: the C stand-in in stubs/engine writes each engine call
 * here as text, "Class.method(arg, ...)", so that a run or a test can read what reached the engine.
 */
public final class EngineRecorder
{
    private static final List<String> sCalls = new ArrayList<String>();

    private EngineRecorder()
    {
    }

    /** Called by the native stand-in for every call it receives. */
    public static void record(String call)
    {
        synchronized (sCalls)
        {
            sCalls.add(call);
        }
    }

    /** The calls received so far, oldest first. */
    public static List<String> calls()
    {
        synchronized (sCalls)
        {
            return new ArrayList<String>(sCalls);
        }
    }

    public static void clear()
    {
        synchronized (sCalls)
        {
            sCalls.clear();
        }
    }
}
