/*
 * Sets up process-wide services at app start: crash reporting in non-debuggable builds, a Picasso
 * singleton backed by OkHttp, the Facebook and Flurry SDKs, and screen density helpers. It then
 * wipes shared preferences once, guarded by a marker key, and makes sure an installation UUID
 * exists. The wipe runs before the UUID check, so a UUID written afterward survives. getInstance
 * exposes the application object, and getTracker lazily creates one Google Analytics tracker per
 * TrackerId.
 */
package com.quatelin.taipeifoodblogs;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.quatelin.framework.DensityUtils;
import com.quatelin.framework.FrameworkConfig;
import com.quatelin.taipeifoodblogs.utils.SpHelper;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.UUID;

import io.fabric.sdk.android.Fabric;
import okhttp3.OkHttpClient;

public class CustomApplication extends MultiDexApplication {

    /**
     * Assigned at the start of onCreate and null before that, so getInstance only returns the
     * application from then on.
     */
    private static CustomApplication instance;
    public static boolean debuggable;

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // True when the FLAG_DEBUGGABLE bit is set in the application flags, as in a typical debug
        // build.
        debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (!debuggable) {
            // Crash reporting is started only for non-debuggable builds; debuggable ones set the
            // framework's debug flag instead.
            Fabric.with(this, new Crashlytics());
        } else {
            FrameworkConfig.debuggable = true;
        }

        initNetworking();
        FacebookSdk.sdkInitialize(getApplicationContext());

        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(false);

        DensityUtils.init(this);

        final SharedPreferences pref = SpHelper.getDefaultSp();

        // one-time reset of all stored preferences
        if (!pref.getBoolean("sp_cleared_2004_01_10", false)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.putBoolean("sp_cleared_2004_01_10", true);
            editor.apply();
        }

        // Generated only when no UUID is stored, then reused on every later start until
        // preferences are cleared.
        if (pref.getString("installation_uuid", null) == null) {
            String uuid = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("installation_uuid", uuid);
            editor.apply();
        }
    }

    private void initNetworking() {

        OkHttpClient client = new OkHttpClient();
        OkHttp3Downloader downloader = new OkHttp3Downloader(client);
        Picasso picasso = new Picasso.Builder(this)
            .downloader(downloader)
            .build();

        // setSingletonInstance throws IllegalStateException when a singleton already exists; that
        // case is ignored and the existing instance stays in place.
        try {
            Picasso.setSingletonInstance(picasso);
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

    /**
     * Only touched inside getTracker, which is synchronized on the application object.
     */
    private HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

    /**
     * Every TrackerId gets a tracker built from the same R.xml.ga_app_tracker configuration,
     * created on first request and returned from the map afterward.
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
