/*
 * debug prints only while debuggable is set, using the context's class name as the tag when given
 * a context; error always prints.
 */
package com.quatelin.framework;

import android.content.Context;
import android.util.Log;

/**
 * Process-wide switches of the app framework, and its log: debug lines only while debuggable.
 */
public class FrameworkConfig {
    /**
     * False until some caller sets it, so debug lines stay silent by default.
     */
    public static boolean debuggable = false;

    public static void debug(String tag, String message) {
        if (debuggable) {
            Log.d(tag, message);
        }
    }

    public static void debug(Context context, String message) {
        debug(context.getClass().getSimpleName(), message);
    }

    public static void log(Context context, String message) {
        debug(context, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
