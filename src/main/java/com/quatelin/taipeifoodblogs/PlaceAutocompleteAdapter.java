/*
 * Turns typed text into place suggestions through the adapter's Filter. performFiltering calls the
 * map service's autocomplete for the text, and publishResults replaces both the shown descriptions
 * and the parallel list of place ids. Position i in the adapter and position i in getItems refer
 * to the same prediction.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.quatelin.models.ApiModels;
import com.quatelin.models.SearchPlaceModel;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suggestions of places for the text typed, from the map service's autocomplete; getItems holds
 * the place ids in the order shown.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<String> {
    private final List<String> placeIds = new ArrayList<>();

    public PlaceAutocompleteAdapter(Context context, int layout) {
        super(context, layout);
    }

    public List<String> getItems() {
        // Returns the live list, which each new set of results clears and refills.
        return placeIds;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                List<SearchPlaceModel> predictions = new ArrayList<>();
                // Null or empty text makes no call and yields no suggestions.
                if (text != null && text.length() > 0) {
                    Map<String, String> args = new HashMap<>();
                    args.put("input", text.toString());
                    args.put("language", "zh-TW");
                    try {
                        ApiModels.GmapPlaceAutocompleteResponse body = RetrofitHelper.getGmapService().getPlaceAutocomplete(args).execute().body();
                        // A null body or missing predictions leave the list empty, as a network
                        // error does.
                        if (body != null && body.predictions != null) {
                            predictions = body.predictions;
                        }
                    } catch (IOException e) {
                        // no suggestions
                    }
                }
                FilterResults results = new FilterResults();
                results.values = predictions;
                results.count = predictions.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // Both lists are cleared together so that their indexes stay paired.
                clear();
                placeIds.clear();
                for (SearchPlaceModel prediction : (List<SearchPlaceModel>) results.values) {
                    add(prediction.getDescription());
                    placeIds.add(prediction.getPlaceId());
                }
                notifyDataSetChanged();
            }
        };
    }
}
