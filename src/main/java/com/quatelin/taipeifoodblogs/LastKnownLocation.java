/*
 * Reads and writes one location fix under three keys in the default preferences. save stores the
 * time, latitude and longitude together, and the constructor reads them once.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatelin.taipeifoodblogs.utils.SpHelper;

/**
 * The last location fix the app saved, with the time it was taken; time 0 when there is none.
 */
public class LastKnownLocation {
    private final long time;
    private final float latitude;
    private final float longitude;

    /**
     * The values are fixed at construction, so a later save is seen only by a new instance.
     */
    public LastKnownLocation(Context context) {
        SharedPreferences prefs = SpHelper.getDefaultSp();
        // Missing keys read as 0, so callers check getTime() > 0 before using the coordinates, as
        // MapListFragment and PlaceListAdapter do.
        time = prefs.getLong("last_location_time", 0);
        latitude = prefs.getFloat("last_location_lat", 0);
        longitude = prefs.getFloat("last_location_lng", 0);
    }

    public static void save(Context context, long time, float lat, float lng) {
        SpHelper.getDefaultSp().edit()
                .putLong("last_location_time", time)
                .putFloat("last_location_lat", lat)
                .putFloat("last_location_lng", lng)
                .apply();
    }

    public long getTime() {
        return time;
    }

    /**
     * Returns the same value as getTime.
     */
    public long getTimestamp() {
        return time;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }
}
