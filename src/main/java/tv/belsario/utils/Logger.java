/*
 * Checks each call against one shared level before handing it to android.util.Log.
 */
package tv.belsario.utils;

import android.util.Log;

/**
 * The SDK's log. The level set with setLogLevel decides what reaches Android's log: NONE drops
 * everything, INFO lets warnings through, VERBOSE lets debug and verbose lines through as well.
 */
public final class Logger {

    public enum TYPE {
        NONE, INFO, VERBOSE
    }

    /**
     * Volatile, so a level set on one thread is seen by loggers on other threads; the default INFO
     * lets only warnings through.
     */
    private static volatile TYPE level = TYPE.INFO;

    private Logger() {
    }

    public static void setLogLevel(TYPE type) {
        level = type;
    }

    public static void v(String tag, String message) {
        if (level == TYPE.VERBOSE) {
            // String.valueOf turns a null message into the text "null", so Log never receives
            // null.
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void d(String tag, String message) {
        if (level == TYPE.VERBOSE) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message) {
        if (level != TYPE.NONE) {
            Log.w(tag, String.valueOf(message));
        }
    }
}
