/*
 * Map fragment that wraps the map's own view in a LoadStateHelper container and passes the ready
 * GoogleMap to an optional listener. onCreateView returns the container as the fragment root,
 * while getView returns the inner map view.
 */
package com.quatelin.taipeifoodblogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class MySupportMapFragment extends SupportMapFragment {

	private MapReadyListener mapReadyListener;
	public View innerView;
	public LoadStateHelper containerLayout;

	public void setMapReadyListener(MapReadyListener listener) {
		this.mapReadyListener = listener;
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
	) {
		innerView = super.onCreateView(inflater, container, savedInstanceState);
		containerLayout = new LoadStateHelper(this.getActivity());
		containerLayout.addView(innerView);
		

		// Return the new view
		return containerLayout;
	}
	
	/**
	 * Returns the inner map view rather than the container that is the real root, so callers of
	 * getView get the map itself.
	 */
	@Override
	public View getView() {
		return innerView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener is read only when the map becomes ready, so it must be set by then or the
		// map is never reported.
		getMapAsync(new OnMapReadyCallback() {
		    @Override
		    public void onMapReady(GoogleMap googleMap) {
		    	if (mapReadyListener != null) {
					mapReadyListener.onMapReady(googleMap);
				}
		    }
		});
	}
	
	public interface MapReadyListener { 
		public void onMapReady(GoogleMap googleMap);
	}

}
