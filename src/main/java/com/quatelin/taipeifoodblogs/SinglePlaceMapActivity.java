/*
 * Shows a post's restaurant on a Google map. onCreate reads the restaurant from the intent's
 * "blog_object", titles the action bar with its name and requests the map asynchronously.
 * onMapReady then adds a marker and moves the camera onto it.
 */
package com.quatelin.taipeifoodblogs;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quatelin.models.BlogPostModel;
import com.quatelin.models.RestaurantModel;

/**
 * The restaurant of a post ("blog_object") on a map: its marker, with the camera on it.
 */
public class SinglePlaceMapActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Set in onCreate before getMapAsync, so it is non-null when onMapReady runs.
     */
    private RestaurantModel restaurant;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_place_map);
        restaurant = ((BlogPostModel) getIntent().getParcelableExtra("blog_object")).getRestaurant();
        getSupportActionBar().setTitle(restaurant.name);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLng place = new LatLng(restaurant.lat, restaurant.lng);
        map.addMarker(new MarkerOptions().position(place).title(restaurant.name));
        // moveCamera jumps to the position without animation.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16));
    }

    @Override
    protected boolean isUpEnabled() {
        return true;
    }
}
