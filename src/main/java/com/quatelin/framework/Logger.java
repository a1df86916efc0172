/*
 * Forwards to FrameworkConfig.log, so lines appear only while debuggable, tagged with the
 * context's class name.
 */
package com.quatelin.framework;

import android.content.Context;

/**
 * The framework's logger. GcmIntentService keeps its duplicate-message record in the preferences
 * file named after this class.
 */
public class Logger {
    public static void log(Context context, String message) {
        FrameworkConfig.log(context, message);
    }
}
