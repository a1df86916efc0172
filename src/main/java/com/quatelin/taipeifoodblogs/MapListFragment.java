package com.quatelin.taipeifoodblogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quatelin.models.BlogPostModel;
import com.quatelin.models.RestaurantModel;
import com.quatelin.models.SearchPlaceModel;

import java.util.ArrayList;

/**
 * Posts on a map: a marker at each one's restaurant, the camera on the first.
 */
public class MapListFragment extends BaseFragment implements OnMapReadyCallback {
    private static final String ARG_BLOGS = "arg_blogs";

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

    public static MapListFragment newInstance(int type, String id, ArrayList<BlogPostModel> blogs) {
        MapListFragment fragment = new MapListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_BLOGS, blogs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_list, container, false);
        SupportMapFragment map = new SupportMapFragment();
        getChildFragmentManager().beginTransaction().add(R.id.map_view, map, "map").commitNow();
        map.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        ArrayList<BlogPostModel> blogs = getArguments().getParcelableArrayList(ARG_BLOGS);
        LatLng first = null;
        for (BlogPostModel blog : blogs) {
            RestaurantModel restaurant = blog.getRestaurant();
            if (restaurant != null) {
                LatLng place = new LatLng(restaurant.lat, restaurant.lng);
                map.addMarker(new MarkerOptions().position(place).title(blog.getTitle()));
                first = first == null ? place : first;
            }
        }
        if (first != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(first, 14));
        }
        if (getActivity() instanceof OnMapListActionListener) {
            ((OnMapListActionListener) getActivity()).onItemCountChanged(blogs.size());
        }
    }
}
