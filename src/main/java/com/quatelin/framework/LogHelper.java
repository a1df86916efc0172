/*
 * Hands tag and message to FrameworkConfig.error, which logs regardless of debuggable.
 */
package com.quatelin.framework;

/**
 * Error lines in the framework's log (FrameworkConfig).
 */
public class LogHelper {
    public static void e(String tag, String message) {
        FrameworkConfig.error(tag, message);
    }
}
