package com.quatelin.taipeifoodblogs.react;

import android.location.Address;
import android.location.Geocoder;

import com.quatelin.taipeifoodblogs.MainApplication;
import com.quatelin.taipeifoodblogs.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Exposes a React Native module named PlaceUtils that turns place names and place ids into
 * coordinates and suggests places as the user types. Each method answers through a promise:
 * coordinates come back as one "lat,lng" string, and suggestions as an array of maps with name,
 * description and placeId. Name lookup uses the platform Geocoder on a worker thread, while
 * suggestions and id lookup go through one PlacesClient created in the constructor. Searches are
 * held to the BOUNDS_GREATER_TW box, and suggestions also to the TW country code.
 */
public class PlaceUtilsModule extends ReactContextBaseJavaModule {

    /**
     * Southwest and northeast corners of the box that limits Geocoder results and biases
     * autocomplete.
     */
    public static final RectangularBounds BOUNDS_GREATER_TW = RectangularBounds.newInstance(new LatLng(21.696275, 119.104938), new LatLng(25.373094, 122.482078));

    private PlacesClient mPlaceClient;

    public PlaceUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Places.initialize must run before Places.createClient, which fails when the SDK has not
        // been initialized. The key comes from the google_place_api_key string resource.
        Places.initialize(reactContext.getApplicationContext(), reactContext.getString(R.string.google_place_api_key));

        mPlaceClient = Places.createClient(reactContext.getApplicationContext());
    }

    @Override
    public String getName() {
        return "PlaceUtils";
    }

    @ReactMethod
    public void  getLatLngByName(String placeName, final Promise promise) {

        // getFromLocationName blocks on network I/O, so it runs on its own thread instead of the
        // bridge thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Geocoder coder = new Geocoder(MainApplication.getInstance(), Locale.getDefault());
                List<Address> address;
                // Asks for at most one result inside the box. A hit at 25.03, 121.56 resolves
                // "25.03,121.56".
                try {
                    // May throw an IOException
                    address = coder.getFromLocationName(placeName, 1,
                            PlaceUtilsModule.BOUNDS_GREATER_TW.getSouthwest().latitude,
                            PlaceUtilsModule.BOUNDS_GREATER_TW.getSouthwest().longitude,
                            PlaceUtilsModule.BOUNDS_GREATER_TW.getNortheast().latitude,
                            PlaceUtilsModule.BOUNDS_GREATER_TW.getNortheast().longitude);

                    if (address.size() > 0) {

                        String geoPoint = address.get(0).getLatitude() + "," + address.get(0).getLongitude();
                        promise.resolve(geoPoint);
                        return;
                    }

                    // No match resolves null, and so does the IOException below, so the caller
                    // sees null both for "not found" and for "lookup failed".
                    promise.resolve(null);

                } catch (IOException ex) {
                    ex.printStackTrace();
                    promise.resolve(null);
                }
            }
        }).start();

    }

    @ReactMethod
    public void getAutocompletePredictions(String placeName, final Promise promise) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Each call starts its own autocomplete session with a fresh token.
                AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

                FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                        .setLocationBias(PlaceUtilsModule.BOUNDS_GREATER_TW)
                        .setCountries("TW")
                        .setSessionToken(token)
                        .setQuery(placeName)
                        .build();

                // The Task returns at once and its listeners run later, on the main thread because
                // no executor is given, so this worker thread ends without waiting.
                mPlaceClient.findAutocompletePredictions(request)
                        .addOnSuccessListener(response -> {
                            WritableArray array = Arguments.createArray();
                            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {

                                WritableMap mapPlace = Arguments.createMap();
                                // Passing null to getPrimaryText and getSecondaryText returns the
                                // text without style spans.
                                mapPlace.putString("name", prediction.getPrimaryText(null).toString());
                                mapPlace.putString("description", prediction.getSecondaryText(null).toString());
                                mapPlace.putString("placeId", prediction.getPlaceId());

                                array.pushMap(mapPlace);
                            }

                            promise.resolve(array);
                        })
                        .addOnFailureListener(e -> {
                            if (e instanceof ApiException) {
                                ApiException apiException = (ApiException) e;
                            }

                            // Unlike the two coordinate lookups, a failure here rejects the
                            // promise, with the code FETCH_PLACE_PREDICTION_ERROR.
                            promise.reject("FETCH_PLACE_PREDICTION_ERROR", e);
                        });
            }
        }).start();
    }

    @ReactMethod
    void getLatLngByPlaceId(String placeId, final Promise promise) {
        // Only LAT_LNG is requested, so the response is asked to carry coordinates alone.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.LAT_LNG);

        FetchPlaceRequest request = FetchPlaceRequest.newInstance(placeId, placeFields);

        // No extra thread is used because fetchPlace already runs asynchronously and answers
        // through these listeners.
        mPlaceClient.fetchPlace(request).addOnSuccessListener((response) -> {
                    Place place = response.getPlace();

                    promise.resolve(place.getLatLng().latitude + "," + place.getLatLng().longitude);
                }
        ).addOnFailureListener((e) -> {
            // Any failure resolves null rather than rejecting, the same as getLatLngByName.
            promise.resolve(null);
        });
    }
}
