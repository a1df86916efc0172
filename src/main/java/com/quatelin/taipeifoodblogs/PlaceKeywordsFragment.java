/*
 * Builds the list of places to search around: two fixed rows, the current location and a map pick,
 * followed by the city names, all narrowed by the adapter's filter as the user types. A tapped row
 * becomes a SearchPlaceModel handed to the host, which must implement PlaceKeywordListener, and
 * focus then moves to the food search. The map row instead opens SearchMapActivity, whose result
 * returns to the activity. Submitted text is taken as a place keyword and searched at once.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.quatelin.models.SearchPlaceModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where to search: the current location, a point picked on the map (request 1282), or a city
 * (filtered by the typed text). A typed place name searches at once.
 */
public class PlaceKeywordsFragment extends BaseFragment implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {
    private ArrayAdapter<String> adapter;
    /**
     * The city names in array order; a city's index in this list is its city code.
     */
    private List<String> cities;

    /** The search screen the place is chosen for. */
    public interface PlaceKeywordListener {
        void setPlace(SearchPlaceModel place);

        SearchPlaceModel getPlace();

        void focusFoodSearch();

        void showResults();
    }

    public static PlaceKeywordsFragment newInstance() {
        return new PlaceKeywordsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_select_place, container, false);
        cities = Arrays.asList(getResources().getStringArray(R.array.city_names));
        List<String> rows = new ArrayList<>();
        rows.add(getString(R.string.search_place_item_current));
        rows.add(getString(R.string.search_place_item_map));
        rows.addAll(cities);
        adapter = new ArrayAdapter<>(getActivity(), R.layout.search_keyword_item, R.id.search_keyword_text, rows);
        ListView list = (ListView) view.findViewById(R.id.place_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlaceKeywordListener listener = (PlaceKeywordListener) getActivity();
        String row = adapter.getItem(position);
        // Rows are matched by their text, not by their position, because filtering shifts
        // positions.
        if (row.equals(getString(R.string.search_place_item_map))) {
            // Started from the activity, so the picked point arrives in the activity's
            // onActivityResult under request 1282, not here.
            getActivity().startActivityForResult(new Intent(getActivity(), SearchMapActivity.class), 1282);
            return;
        }
        SearchPlaceModel place;
        if (row.equals(getString(R.string.search_place_item_current))) {
            place = new SearchPlaceModel(row, SearchPlaceModel.ItemType.CURRENT);
        } else {
            place = new SearchPlaceModel(row, SearchPlaceModel.ItemType.CITY);
            // For example, the third name in city_names gets city code 2.
            place.setCityCode(cities.indexOf(row));
        }
        listener.setPlace(place);
        listener.focusFoodSearch();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        PlaceKeywordListener listener = (PlaceKeywordListener) getActivity();
        // Any typed text becomes a keyword place, even text that matches no city.
        listener.setPlace(new SearchPlaceModel(query, SearchPlaceModel.ItemType.KEYWORD_SEARCH));
        listener.showResults();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // adapter is null until onCreateView runs.
        if (adapter != null) {
            adapter.getFilter().filter(text);
        }
        return false;
    }
}
