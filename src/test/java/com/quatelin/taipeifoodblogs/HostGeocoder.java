/*
 * A Robolectric shadow of Geocoder that answers the asynchronous name lookup restricted to bounds.
 * It answers from a static table that tests fill through know(), matching names without regard to
 * case. The @Resetter clears the table between tests, so places registered in one test do not leak
 * into the next.
 */
package com.quatelin.taipeifoodblogs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The host's geocoder for a lookup by name inside bounds, which Robolectric's own shadow leaves to
 * a geocoding service it does not have: it knows the places it is told, by name.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    /**
     * Keys are names lowercased with Locale.ROOT, so matching does not depend on the default
     * locale. Values are {latitude, longitude}, and registering a name again overwrites it.
     */
    private static final Map<String, double[]> KNOWN = new HashMap<>();

    public static void know(String name, double latitude, double longitude) {
        KNOWN.put(name.toLowerCase(Locale.ROOT), new double[] {latitude, longitude});
    }

    @Resetter
    public static void reset() {
        KNOWN.clear();
    }

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
            double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude,
            Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        double[] latLng = KNOWN.get(locationName.toLowerCase(Locale.ROOT));
        // All four bounds are inclusive, and an unknown name or a point outside the box yields an
        // empty list. For example, a place known at 25.03,121.54 is found in the box 25.0 to 25.1
        // by 121.5 to 121.6, but not when the lower latitude is 25.04.
        if (latLng != null && latLng[0] >= lowerLeftLatitude && latLng[0] <= upperRightLatitude
                && latLng[1] >= lowerLeftLongitude && latLng[1] <= upperRightLongitude) {
            Address address = new Address(Locale.getDefault());
            address.setFeatureName(locationName);
            address.setLatitude(latLng[0]);
            address.setLongitude(latLng[1]);
            found.add(address);
        }
        // The listener is always called, on the caller's thread before this returns, even when the
        // list is empty.
        listener.onGeocode(found);
    }
}
