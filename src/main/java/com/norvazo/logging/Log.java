/*
 * Sends info, warning and error messages to the platform log. The tag is the source class's simple
 * name, or "Log" when the source is null.
 */
package com.norvazo.logging;

/**
 * Writes the application's messages to the platform log, tagged with the caller's class.
 */
public class Log {

    public void i(Class<?> source, String message) {
        // String.valueOf makes a null message print as the text "null".
        android.util.Log.i(tag(source), String.valueOf(message));
    }

    public void w(Class<?> source, String message) {
        android.util.Log.w(tag(source), String.valueOf(message));
    }

    public void e(Class<?> source, String message) {
        android.util.Log.e(tag(source), String.valueOf(message));
    }

    public void e(Class<?> source, String message, Throwable error) {
        android.util.Log.e(tag(source), String.valueOf(message), error);
    }

    private static String tag(Class<?> source) {
        return source == null ? "Log" : source.getSimpleName();
    }
}
