/*
 * Lets the user pick a point on a map and returns it to the caller as a "lat,lng" string under the
 * extra "result_latlng_key" with RESULT_OK, while back or home with the search box closed returns
 * RESULT_CANCELED. The map opens at the last known location or at a fixed fallback coordinate.
 * Tapping the map recenters it and shows the confirm button, which reads the camera target. A
 * search box in the action bar sends a place search on editor action and a place detail request
 * when an autocomplete row is chosen, and onApiEvent moves the camera to the returned geometry.
 * The searchBox and progressBar fields are set only in onCreateOptionsMenu, so setSearchMode and
 * onApiEvent rely on the menu having been built.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelin.framework.ApiEventSource;
import com.quatelin.framework.ClearableAutoCompleteTextView;
import com.quatelin.framework.DensityUtils;
import com.quatelin.framework.LogHelper;
import com.quatelin.taipeifoodblogs.api.PlaceDetailRequest;
import com.quatelin.taipeifoodblogs.api.PlaceSearchRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

public class SearchMapActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
		  ApiEventSource.ApiEventListener, MySupportMapFragment.MapReadyListener, LoadStateNotifier.LoadStateListener,
		  GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener {
	private ClearableAutoCompleteTextView searchBox;
	private ProgressBar progressBar;
	private PlaceAutocompleteAdapter placeAdapter;
	private TextView searchButton;
	private MySupportMapFragment mapFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_map);

		searchButton = (TextView)findViewById(R.id.search_button);
		// A fragment found here was restored by the fragment manager, so only its listener is
		// re-attached to this activity instance; otherwise a new fragment is added to the same
		// container id and given the listener.
		mapFragment = (MySupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		if (mapFragment == null) {
			mapFragment = new MySupportMapFragment();
			mapFragment.setMapReadyListener(this);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.map_fragment, mapFragment);
			transaction.commit();
		} else {
			mapFragment.setMapReadyListener(this);
		}

		searchButton.setOnClickListener(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// A stored timestamp above zero is taken as a saved fix; otherwise the camera falls back
		// to the fixed coordinate that onEditorAction also uses, both at zoom 15.
		LastKnownLocation lastKnownLocation = new LastKnownLocation(this);
		if (lastKnownLocation.getTimestamp() > 0) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), 15.0F));
		} else {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.045481, 121.551163), 15.0F));
		}
		UiSettings settings = map.getUiSettings();
		settings.setRotateGesturesEnabled(false);
		settings.setTiltGesturesEnabled(false);
		// The my-location layer is enabled only if fine or coarse location is granted, since the
		// map throws a SecurityException without either.
		if (ActivityCompat.checkSelfPermission((Context)this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
				  || ActivityCompat.checkSelfPermission((Context)this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
			map.setMyLocationEnabled(true);
		}
		// Map click handling is registered here, so taps do nothing until the map is ready.
		map.setOnCameraChangeListener(this);
		map.setOnMapClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayOptions(23);
		LayoutInflater inflator = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflator.inflate(R.layout.search_map_actionbar, null);
		ImageView searchIcon = (ImageView)view.findViewById(R.id.search_icon);
		// These fields are assigned only here, so any code touching searchBox or progressBar must
		// run after the options menu is built.
		searchBox = (ClearableAutoCompleteTextView)view.findViewById(R.id.search_box);
		progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);

		placeAdapter = new PlaceAutocompleteAdapter(this, R.layout.place_autocomplete_item);
		searchBox.setAdapter(placeAdapter);
		searchBox.setOnItemClickListener(this);
		searchBox.setOnEditorActionListener(this);
		// The box starts hidden; tapping the search icon calls setSearchMode(false) to show it,
		// and clearing it calls setSearchMode(true) to close it.
		searchBox.setVisibility(View.INVISIBLE);

		searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearchMode(false);
			}
		});

		searchBox.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
			@Override
			public void onClear() {
				setSearchMode(true);
			}
		});

		actionBar.setCustomView(view);
		return true;
	}

	/**
	 * true closes search by emptying and hiding the box, restoring title and icon and hiding the
	 * keyboard; false hides title and icon, then shows and focuses the box and asks for the
	 * keyboard. The spinner is hidden either way.
	 */
	protected void setSearchMode(boolean mode) {
		ImageView searchIcon = (ImageView)findViewById(R.id.search_icon);
		TextView searchTitle = (TextView)findViewById(R.id.search_map_title);
		if (mode) {
			progressBar.setVisibility(View.GONE);
			searchBox.setText("");
			searchBox.setVisibility(View.GONE);
			searchIcon.setVisibility(View.VISIBLE);
			searchTitle.setVisibility(View.VISIBLE);
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		} else {
			searchTitle.setVisibility(View.GONE);
			searchIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			searchBox.setVisibility(View.VISIBLE);
			searchBox.requestFocus();
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open search box; only when the box is hidden or absent does the
		// activity finish with RESULT_CANCELED and an intent carrying its own start action.
		final ClearableAutoCompleteTextView searchBox = (ClearableAutoCompleteTextView)findViewById(R.id.search_box);
		if (searchBox != null && searchBox.getVisibility() == android.view.View.VISIBLE) {
			setSearchMode(true);
		} else {
			setResult(RESULT_CANCELED, new Intent(getIntent().getAction()));
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up button follows the same rule as onBackPressed, and the item counts as
				// handled in both branches.
				ClearableAutoCompleteTextView searchBox = (ClearableAutoCompleteTextView)findViewById(R.id.search_box);
				if (searchBox.getVisibility() == android.view.View.VISIBLE) {
					setSearchMode(true);
				} else {
					setResult(RESULT_CANCELED, new Intent(getIntent().getAction()));
					finish();
				}
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	@Override
	public void onClick(View view) {
		// The map is fetched asynchronously so the camera is read from a ready map; the result is
		// the camera centre, e.g. target 25.03, 121.56 gives "25.03,121.56", and the activity
		// finishes right after setting it.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				Intent data = new Intent(getIntent().getAction());
				CameraPosition position = map.getCameraPosition();
				data.putExtra("result_latlng_key", position.target.latitude + "," + position.target.longitude);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The row position indexes the adapter's item list, and that entry is sent as the place id
		// of the detail request; the keyboard is hidden so the map is visible when the camera
		// moves.
		String placeId = (String)placeAdapter.getItems().get(position);
		new PlaceDetailRequest(placeId).execute(this);
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
	}

	@Override
	public void onApiEvent(ApiEventSource.ApiEventType type, final Object result) {
		// PREPARE and FINISHED bracket a request by toggling both the box's own progress state and
		// the action-bar spinner.
		switch (type) {
			case PREPARE:
				searchBox.setProgress(true);
				progressBar.setVisibility(View.VISIBLE);
				break;
			case FINISHED:
				progressBar.setVisibility(View.GONE);
				searchBox.setProgress(false);
				break;
			case SUCCESS:
				try {
					// A null result means nothing was found: a toast placed 100 dp below the top
					// says so, and the camera stays put.
					if (result == null) {
						Toast ts = Toast.makeText(this, getString(R.string.find_no_place), Toast.LENGTH_SHORT);
						ts.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dpToPx(100));
						ts.show();
						return;
					}
					// Expects geometry.location.lat and lng in the result; a missing key or a
					// wrong type throws into the catch, which shows the same not-found toast.
					JsonObject location = ((JsonObject)result).get("geometry").getAsJsonObject().get("location").getAsJsonObject();
					final Double lat = location.get("lat").getAsDouble();
					final Double lng = location.get("lng").getAsDouble();
					// lat and lng are final so the async callback can capture them.
					mapFragment.getMapAsync(new OnMapReadyCallback() {
						@Override
						public void onMapReady(GoogleMap map) {
							map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
						}
					});
				} catch (Exception e) {
					LogHelper.e("SearchMapActivity", "Parce google place detail error");
					Toast ts = Toast.makeText(this, getString(R.string.find_no_place), Toast.LENGTH_SHORT);
					ts.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dpToPx(100));
					ts.show();
				}
				break;
			default:
				break;
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any editor action runs a text search biased to the last known location as "lat,lng", or
		// to the fallback coordinate; the third argument is passed as given.
		searchBox.dismissDropDown();
		LastKnownLocation lastKnownLocation = new LastKnownLocation(this);
		String location;
		if (lastKnownLocation.getTimestamp() > 0) {
			location = lastKnownLocation.getLatitude() + "," + lastKnownLocation.getLongitude();
		} else {
			location = "25.045481,121.551163";

		}
		new PlaceSearchRequest(searchBox.getText().toString(), location, "50000").execute(this);

		// Returning false leaves the action unconsumed, so the default editor handling still runs.
		return false;
	}

	@Override
	public void onMapClick(final LatLng latLng) {
		// A map tap recenters on the tapped point and reveals the confirm button that returns the
		// camera target.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
				searchButton.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * The LoadStateListener callbacks toggle the same confirm button that onMapClick shows.
	 */
	@Override
	public void hideSearchButton() {
		searchButton.setVisibility(View.GONE);
	}

	@Override
	public void showSearchButton() {
		searchButton.setVisibility(View.VISIBLE);

	}
}
