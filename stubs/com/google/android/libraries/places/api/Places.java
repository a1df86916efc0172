// Stand-in for the Google Places SDK (a Google service that cannot be reached here). It answers
// from the place data it is given: a JSON array of {id, name, address, lat, lng} in the file the
// system property "places.data" names. A lookup fails when Places was not initialised with a key
// or that file cannot be read.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public class Places {
    private static String sApiKey;

    public static void initialize(Context context, String apiKey) {
        sApiKey = apiKey;
    }

    public static PlacesClient createClient(Context context) {
        if (sApiKey == null || sApiKey.isEmpty()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient.Impl(System.getProperty("places.data"));
    }
}
