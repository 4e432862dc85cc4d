// Replacement of the maker's utility library (not served): logging front end over android.util.Log.
package com.lordavex.android;

/**
 * Logging helper, writing to the Android log.
 */
public class Log {
    /**
     * Log an error message.
     *
     * @param tag Log tag
     * @param message Message
     */
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    /**
     * Log an error message with its cause.
     *
     * @param tag Log tag
     * @param message Message
     * @param throwable Cause
     */
    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
