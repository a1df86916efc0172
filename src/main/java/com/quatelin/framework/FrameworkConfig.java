package com.quatelin.framework;

/**
 * Process-wide switches of the app framework.
 */
public class FrameworkConfig {
    public static boolean debuggable = false;
}
