/*
 * Both methods build one Google Analytics event from category, action and label and send it
 * through the application's APP_TRACKER; sendEvent only forwards to trackEvent.
 */
package com.quatelin.framework;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.quatelin.taipeifoodblogs.CustomApplication;

/**
 * Sends the app's events to its analytics tracker.
 */
public class EventTracker {
    public static void sendEvent(Context context, String category, String action, String label) {
        trackEvent(context, category, action, label);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        CustomApplication.getInstance().getTracker(CustomApplication.TrackerId.APP_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).build());
    }
}
