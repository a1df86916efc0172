/*
 * Asks the map service for one place's details. The constructor fixes the query parameters,
 * "placeid" and the Traditional Chinese "zh-TW" language, in a map passed as-is to getPlaceDetail.
 */
package com.quatelin.taipeifoodblogs.api;

import com.quatelin.framework.ApiEventSource;
import com.quatelin.models.ApiModels;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * A place's details by its place id, from the map service. SUCCESS hands on the place's JSON.
 */
public class PlaceDetailRequest extends ApiEventSource<ApiModels.GmapPlaceDetailResponse> {
    private final Map<String, String> args = new HashMap<>();

    public PlaceDetailRequest(String placeId) {
        args.put("placeid", placeId);
        args.put("language", "zh-TW");
    }

    @Override
    protected Call<ApiModels.GmapPlaceDetailResponse> createCall() {
        return RetrofitHelper.getGmapService().getPlaceDetail(args);
    }

    @Override
    protected Object getResult(ApiModels.GmapPlaceDetailResponse body) {
        // There is no success check here; whatever body.result holds is passed on.
        return body.result;
    }
}
