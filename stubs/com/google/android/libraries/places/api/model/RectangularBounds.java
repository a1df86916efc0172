// Stand-in for the Places SDK's RectangularBounds (see Places).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class RectangularBounds {
    private final LatLng mSouthwest;
    private final LatLng mNortheast;

    private RectangularBounds(LatLng southwest, LatLng northeast) {
        mSouthwest = southwest;
        mNortheast = northeast;
    }

    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        return new RectangularBounds(southwest, northeast);
    }

    public LatLng getSouthwest() {
        return mSouthwest;
    }

    public LatLng getNortheast() {
        return mNortheast;
    }
}
