// Stand-in for Google Maps' map (the Maps SDK is a renderer, not rebuilt here): it holds the camera
// and the markers the app puts on it, and draws nothing.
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
        myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** Taps on the map are not made here: nothing is drawn to tap. */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    @Override
    public String toString() {
        return "camera " + camera + ", markers " + markers + (myLocationEnabled ? ", my location shown" : "");
    }
}
