/*
 * Forwards to FrameworkConfig.log, which prints only while FrameworkConfig.debuggable is true.
 */
package com.quatelin.framework;

import android.content.Context;

/**
 * Debug lines in the framework's log (FrameworkConfig).
 */
public class DebugUtils {
    public static void log(Context context, String message) {
        FrameworkConfig.log(context, message);
    }
}
