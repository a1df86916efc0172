/*
 * Text search for places on the map service. The constructor fills query, location, radius and
 * language into the map passed to searchPlaces. isSuccess accepts any body that has a results
 * list, even an empty one, and getResult then returns the first result, or null for an empty list.
 */
package com.quatelin.taipeifoodblogs.api;

import com.quatelin.framework.ApiEventSource;
import com.quatelin.models.ApiModels;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Places whose name matches the text, around a location ("lat,lng") within the radius (metres),
 * from the map service. SUCCESS hands on the best match's JSON, or null when none matched.
 */
public class PlaceSearchRequest extends ApiEventSource<ApiModels.GmapPlaceNearbyResponse> {
    private final Map<String, String> args = new HashMap<>();

    public PlaceSearchRequest(String query, String location, String radius) {
        args.put("query", query);
        args.put("location", location);
        args.put("radius", radius);
        args.put("language", "zh-TW");
    }

    @Override
    protected Call<ApiModels.GmapPlaceNearbyResponse> createCall() {
        return RetrofitHelper.getGmapService().searchPlaces(args);
    }

    @Override
    protected boolean isSuccess(ApiModels.GmapPlaceNearbyResponse body) {
        // Example: results [] counts as success with a null result, while a missing results list
        // isn't counted as success.
        return body.results != null;
    }

    @Override
    protected Object getResult(ApiModels.GmapPlaceNearbyResponse body) {
        // Only results.get(0) is kept; the other matches are dropped.
        return body.results.size() == 0 ? null : body.results.get(0);
    }
}
