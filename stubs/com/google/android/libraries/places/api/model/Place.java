// Stand-in for the Places SDK's Place (see Places), read from the place data.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    /**
     * Only LAT_LNG; the Places SDK lists many more fields.
     */
    public enum Field { LAT_LNG }

    private String id;
    private String name;
    private String address;
    private double lat;
    private double lng;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
