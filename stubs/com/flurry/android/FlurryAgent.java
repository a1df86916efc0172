// Stand-in for Flurry Analytics (an analytics service, not served here): nothing is reported.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    /**
     * Every method in this stub is empty; the Flurry SDK starts sessions and sends them.
     */
    public static void init(Context context, String apiKey) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
