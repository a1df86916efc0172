package com.quatelin.taipeifoodblogs;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;

import com.crashlytics.android.Crashlytics;
import com.quatelin.framework.DensityUtils;
import com.quatelin.framework.FrameworkConfig;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.UUID;

/**
 * Keeps the process-wide instance and sets up crash reporting, analytics, networking and
 * preference housekeeping each time the process starts.
 */
public class CustomApplication extends android.support.c.b_2 {

    private static CustomApplication instance;
    public static boolean debuggable;

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works for everything called after this point. Before onCreate
        // it returns null.
        instance = this;

        debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        // Crash reporting is started only for non-debuggable builds. Debuggable builds switch the
        // framework into debug mode instead.
        if (!debuggable) {
            io.a.a.a.c_2.a(this, new Crashlytics());
        } else {
            FrameworkConfig.debuggable = true;
        }

        initNetworking();
        FacebookSdk.sdkInitialize(getApplicationContext());

        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(false);

        DensityUtils.init(this);

        final SharedPreferences pref = AppPreferences.getPrefs();

        // one-time reset of all stored preferences
        if (!pref.getBoolean("sp_cleared_2004_01_10", false)) {
            // clear() is applied before the puts in the same commit, so the marker survives.
            // Because of that the reset does not repeat on later starts.
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.putBoolean("sp_cleared_2004_01_10", true);
            editor.apply();
        }

        // Runs after the reset above, so a newly created id is not wiped by it.
        if (pref.getString("installation_uuid", null) == null) {
            String uuid = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("installation_uuid", uuid);
            editor.apply();
        }
    }

    private void initNetworking() {

        b.x client = new b.x();
        com.e.a.a_2 downloader = new com.e.a.a_2(client);
        com.h.a.u picasso = new com.h.a.u.a_2(this)
            .a(downloader)
            .a();

        try {
            // An IllegalStateException from this call is ignored and startup continues.
            com.h.a.u.a(picasso);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // keep DensityUtils up-to-date
        DensityUtils.init(this);
    }

    public enum TrackerId {
        APP_TRACKER,
    }

    private HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

    /**
     * Trackers are created lazily, one per id. The method is synchronized so concurrent callers
     * share a single Tracker.
     */
    public synchronized Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(R.xml.ga_app_tracker);
            t.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, t);
        }
        return trackers.get(trackerId);
    }
}
