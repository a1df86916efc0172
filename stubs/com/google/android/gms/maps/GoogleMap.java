// Stand-in for Google Maps' map (the Maps SDK is a renderer, not rebuilt here): it holds the camera
// and the markers the app puts on it, and draws nothing; a tap on the map view comes to its click
// listener as the point under it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera;
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(com.google.android.gms.maps.model.LatLng point);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.zoom == null ? new CameraPosition(update.position.target, camera == null ? 15 : camera.zoom) : update.position;
    }

    /** Moves at once (nothing is drawn) and tells the camera listener. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No permission check, unlike Google Maps, which throws SecurityException without location
        // permission.
        myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /**
     * A tap at (x, y) dp on the map's view, width by height dp: the listener gets the point under
     * it, on a Web Mercator world 256 * 2^zoom dp wide with the camera's target at the view's centre.
     */
    void tap(float x, float y, float width, float height) {
        if (mapClickListener == null || camera == null) {
            return;
        }
        double world = 256 * Math.pow(2, camera.zoom);
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double px = (camera.target.longitude + 180) / 360 * world + x - width / 2;
        double py = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world + y - height / 2;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world))));
        mapClickListener.onMapClick(new com.google.android.gms.maps.model.LatLng(lat, px / world * 360 - 180));
    }

    public CameraPosition getCameraPosition() {
        // Null until the camera is first moved, unlike Google Maps, whose map always has a camera
        // position.
        return camera;
    }

    @Override
    public String toString() {
        return "camera " + camera + ", markers " + markers + (myLocationEnabled ? ", my location shown" : "");
    }
}
