// Stand-in for Google Maps' camera position (see GoogleMap).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * This two-argument constructor has no tilt or bearing, which Google Maps' CameraPosition also
     * takes.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return target.latitude + "," + target.longitude + " zoom " + zoom;
    }
}
