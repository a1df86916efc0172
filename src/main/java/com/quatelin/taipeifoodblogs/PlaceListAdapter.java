/*
 * Lists places for a place search. createCall asks the map service's nearby search for the current
 * query around the last saved location. getRows turns the JSON results into PlaceModel rows and
 * appends the address-entry row, and getView shows each row's name with its address beneath it.
 * setQuery changes the keyword and calls reset.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quatelin.framework.FetchAdapter;
import com.quatelin.models.ApiModels;
import com.quatelin.models.PlaceModel;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Places near the last known location whose name matches the query, from the map service, and
 * last a row ("dummy_place") for typing an address instead.
 */
public class PlaceListAdapter extends FetchAdapter<ApiModels.GmapPlaceNearbyResponse, PlaceModel> {
    /**
     * Never null, because setQuery turns a null query into the empty keyword.
     */
    private String query = "";

    public PlaceListAdapter(Context context) {
        super(context);
    }

    public void setQuery(String query) {
        this.query = query == null ? "" : query;
        reset();
    }

    public PlaceModel getPlace(int position) {
        return getItem(position);
    }

    @Override
    protected Call<ApiModels.GmapPlaceNearbyResponse> createCall(int page) {
        LastKnownLocation location = new LastKnownLocation(context);
        Map<String, String> args = new HashMap<>();
        // Without a saved fix (time 0), a fixed point is used instead, so the request always
        // carries a location.
        args.put("location", location.getTime() > 0 ? location.getLatitude() + "," + location.getLongitude() : "25.045481,121.551163");
        // The radius and language are fixed; only the location and the keyword change between
        // calls.
        args.put("radius", "5000");
        args.put("keyword", query);
        args.put("language", "zh-TW");
        return RetrofitHelper.getGmapService().getNearbyPlaces(args);
    }

    @Override
    protected List<PlaceModel> getRows(ApiModels.GmapPlaceNearbyResponse body) {
        // A response with no results list gives null rows, and the address-entry row is not added.
        if (body.results == null) {
            return null;
        }
        List<PlaceModel> places = new ArrayList<>();
        for (JsonElement result : body.results) {
            JsonObject place = result.getAsJsonObject();
            // Each result is read without checks, so it must carry geometry.location with lat and
            // lng, as well as place_id, name and vicinity.
            JsonObject location = place.getAsJsonObject("geometry").getAsJsonObject("location");
            places.add(new PlaceModel(place.get("place_id").getAsString(), place.get("name").getAsString(),
                    place.get("vicinity").getAsString(), location.get("lat").getAsDouble(), location.get("lng").getAsDouble()));
        }
        // Appended after each response's places. Its empty address makes getView show only the
        // hint.
        places.add(new PlaceModel("dummy_place", context.getString(R.string.search_place_input_addr_hint), "", 0, 0));
        return places;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.place_item, parent, false);
        PlaceModel place = getPlace(position);
        ((TextView) row.findViewById(R.id.place_name)).setText(place.getAddress().isEmpty() ? place.getName() : place.getName() + "\n" + place.getAddress());
        return row;
    }
}
