// Stand-in for Google Analytics' Tracker (see GoogleAnalytics).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> mParams = new HashMap<>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mParams.put("&ate", enabled ? "1" : "0");
    }

    public String get(String key) {
        return mParams.get(key);
    }

    /** Nothing is reported. */
    public void send(Map<String, String> hit) {
    }
}
