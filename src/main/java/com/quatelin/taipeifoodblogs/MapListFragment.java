/*
 * Shows blog posts as map markers once the map is ready. The arguments choose the source: posts
 * given to newInstance are drawn as they are; otherwise a search runs for the stored query around
 * the stored place and the last saved location. onCreateView adds the map fragment and asks it for
 * the map, and onMapReady keeps the map, which show and onQueryTextSubmit need. Each drawn list
 * reports its size to an OnMapListActionListener host.
 */
package com.quatelin.taipeifoodblogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quatelin.models.ApiModels;
import com.quatelin.models.BlogPostModel;
import com.quatelin.models.RestaurantModel;
import com.quatelin.models.SearchPlaceModel;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts on a map: a marker at each one's restaurant, the camera on the first. The posts are given,
 * or found for a food query around a place (and for each query submitted in the map's field).
 */
public class MapListFragment extends BaseFragment implements OnMapReadyCallback, SearchView.OnQueryTextListener {
    private static final String ARG_BLOGS = "arg_blogs";
    private static final String ARG_QUERY = "arg_query";
    private static final String ARG_PLACE = "arg_place";
    /**
     * Null until onMapReady, so queries submitted before then are ignored.
     */
    private GoogleMap map;

    /** Whoever hosts the map; hosts implement what they need. */
    public interface OnMapListActionListener {
        default void onSearchStarted() {
        }

        default void onSearchCleared() {
        }

        default void onPlaceSelected(SearchPlaceModel result) {
        }

        default void onQueryChanged(String query) {
        }

        default void onItemCountChanged(int count) {
        }
    }

    /** The search screen around a map of search results. */
    public interface MapListActionListener {
        void setSearchState(int state);
    }

    public static MapListFragment newInstance(int type, String id, ArrayList<BlogPostModel> blogs) {
        MapListFragment fragment = new MapListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_BLOGS, blogs);
        fragment.setArguments(args);
        return fragment;
    }

    public static MapListFragment newInstance(String query, SearchPlaceModel place) {
        MapListFragment fragment = new MapListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        args.putParcelable(ARG_PLACE, place);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_list, container, false);
        SupportMapFragment mapFragment = new SupportMapFragment();
        // commitNow attaches the map fragment at once, before getMapAsync asks it for the map.
        getChildFragmentManager().beginTransaction().add(R.id.map_view, mapFragment, "map").commitNow();
        mapFragment.getMapAsync(this);
        if (getActivity() instanceof MapListActionListener) {
            ((MapListActionListener) getActivity()).setSearchState(2);
        }
        return view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        List<BlogPostModel> blogs = getArguments().getParcelableArrayList(ARG_BLOGS);
        // Given posts take priority; the query is used only when there are none, and a null query
        // searches for an empty string.
        if (blogs != null) {
            show(blogs);
        } else {
            search(getArguments().getString(ARG_QUERY));
        }
    }

    private void search(String query) {
        Map<String, String> args = new HashMap<>();
        args.put("q", query == null ? "" : query);
        LastKnownLocation location = new LastKnownLocation(getActivity());
        // The location is sent only when a fix was saved (time above 0); otherwise the search goes
        // without latlng.
        if (location.getTime() > 0) {
            args.put("latlng", location.getLatitude() + "," + location.getLongitude());
        }
        SearchResultFragment.addPlace(args, (SearchPlaceModel) getArguments().getParcelable(ARG_PLACE));
        // Only the first page is requested; no later pages are loaded onto the map.
        RetrofitHelper.getService().searchBlogs(args, 1).enqueue(new Callback<ApiModels.BlogListResponse>() {
            @Override
            public void onResponse(Call<ApiModels.BlogListResponse> call, Response<ApiModels.BlogListResponse> response) {
                // isAdded drops a reply that arrives after the fragment has left its activity.
                if (response.body() != null && response.body().success && isAdded()) {
                    show(response.body().response);
                }
            }

            // A failed call is ignored and leaves the map as it was.
            @Override
            public void onFailure(Call<ApiModels.BlogListResponse> call, Throwable t) {
            }
        });
    }

    private void show(List<BlogPostModel> blogs) {
        LatLng first = null;
        // Posts without a restaurant get no marker but still count in the size reported below. For
        // example, three posts where only the second lacks a restaurant give two markers, the
        // camera on the first post, and a count of 3.
        for (BlogPostModel blog : blogs) {
            RestaurantModel restaurant = blog.getRestaurant();
            if (restaurant != null) {
                LatLng place = new LatLng(restaurant.lat, restaurant.lng);
                map.addMarker(new MarkerOptions().position(place).title(blog.getTitle()));
                first = first == null ? place : first;
            }
        }
        if (first != null) {
            // Zooms to level 14 on the first placed post; with no placed post the camera stays
            // where it was.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(first, 14));
        }
        if (getActivity() instanceof OnMapListActionListener) {
            ((OnMapListActionListener) getActivity()).onItemCountChanged(blogs.size());
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (map != null) {
            // Clearing first means the new results replace the old markers instead of adding to
            // them.
            map.clear();
            search(query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Typing does nothing here; only a submitted query searches.
        return false;
    }
}
