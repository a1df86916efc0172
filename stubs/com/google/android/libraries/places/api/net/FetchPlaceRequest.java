// Stand-in for the Places SDK's FetchPlaceRequest (see Places).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public class FetchPlaceRequest {
    private final String mPlaceId;

    private FetchPlaceRequest(String placeId) {
        mPlaceId = placeId;
    }

    public static FetchPlaceRequest newInstance(String placeId, List<Place.Field> placeFields) {
        // placeFields is ignored: the whole place is returned, not just those fields.
        return new FetchPlaceRequest(placeId);
    }

    public String getPlaceId() {
        return mPlaceId;
    }
}
