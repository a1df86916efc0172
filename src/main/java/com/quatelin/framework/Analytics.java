/*
 * Hands each analytics event unchanged to EventTracker.trackEvent, so both classes send to the
 * same tracker.
 */
package com.quatelin.framework;

import android.content.Context;

/**
 * The app's analytics events; the same as EventTracker's.
 */
public class Analytics {
    public static void sendEvent(Context context, String category, String action, String label) {
        EventTracker.trackEvent(context, category, action, label);
    }
}
