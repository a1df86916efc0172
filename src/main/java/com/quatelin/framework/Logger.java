package com.quatelin.framework;

/**
 * The framework's logger. GcmIntentService keeps its duplicate-message record in the preferences
 * file named after this class.
 */
public class Logger {
}
