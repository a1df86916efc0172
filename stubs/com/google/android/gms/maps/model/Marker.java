// Stand-in for Google Maps' marker (see GoogleMap): where it stands and its title.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    @Override
    public String toString() {
        return options.title + " at " + options.position.latitude + "," + options.position.longitude;
    }
}
