// Stand-in for Google Maps' map fragment (the Maps SDK is a renderer, not rebuilt here): a blank
// view whose map (a GoogleMap stand-in) is handed to the callback once the view is made; a tap on
// the view is a tap on the map.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(Color.rgb(0xE5, 0xF2, 0xE0));
        view.setOnTouchListener((v, event) -> {
            float density = v.getResources().getDisplayMetrics().density;
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                map.tap(event.getX() / density, event.getY() / density, v.getWidth() / density, v.getHeight() / density);
            }
            // Every touch is consumed and only its release becomes a tap, so no drag or pinch
            // moves the camera as on a real map.
            return true;
        });
        return view;
    }

    @Override
    public String toString() {
        return map.toString();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
