package co.dorvara.piclabstudio.analytics;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with per-class tags
 */
public class Logger {
    /**
     * Log tags longer than 23 characters are refused by Log.isLoggable on older releases.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class cls) {
        String tag = cls.getSimpleName();
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    // Callers pass exception messages, which may be null; Log refuses a null message.

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
