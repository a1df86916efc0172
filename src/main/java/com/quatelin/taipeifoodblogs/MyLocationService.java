/*
 * Obtains one device location fix at a time and reports the outcome through local broadcasts.
 * requestLocation starts a single fix with a 7000 ms timeout, or reuses stored data when a request
 * began within the last 60000 ms and did not end without a location. onLocationUpdated or
 * finishLocationRequest then save the position through LastKnownLocation, set the static
 * locationStatus and broadcast "location_action_changed" or "location_action_timeout". Resolved
 * positions are reverse geocoded, and a region mapping to a city index other than the saved one
 * triggers a "location_city_not_match" broadcast. Static fields are shared by every instance and
 * caller.
 */
package com.quatelin.taipeifoodblogs;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.quatelin.framework.MessageUtils;
import com.quatelin.models.ApiModels;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;
import com.quatelin.taipeifoodblogs.utils.SpHelper;
import com.google.android.gms.location.LocationListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyLocationService extends Service implements LocationListener, OnLocationUpdatedListener {
	
	/**
	 * Set by reverseGeocode before it enqueues a call; while it is true, further reverseGeocode
	 * calls return without a request.
	 */
	public static boolean geocoding = false;
	// timestamp of last request
	private static long lastRequestTime = -1;
	/* 
	 * Location status
	 * 0: waiting for location
	 * 1: has location
	 * 2: no location
	 */
	public static int locationStatus = 0;
	
	/**
	 * True from the start of a request until onLocationUpdated or finishLocationRequest handles
	 * it; finishLocationRequest acts only while it is true, which keeps a fix and its timeout from
	 * both publishing a result.
	 */
	private boolean requesting = false;
	
	private boolean pending = false;
	
	private final IBinder binder = new LocalBinder();

	/**
	 * Bound clients reach the running service through getService, for example to call
	 * requestLocation again.
	 */
	public class LocalBinder extends Binder {
		public MyLocationService getService() {
			return MyLocationService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Creating the service starts a request at once, so binding alone triggers a location
		// lookup.
		requestLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}


	@Override
	public void onLocationUpdated(Location location) {
		SmartLocation.with(this).location().stop();
		
		float lat = (float) location.getLatitude();
		float lng = (float) location.getLongitude();

		long curTime = Calendar.getInstance().getTimeInMillis();
		
		// The save time is the current clock rather than the fix's own time; finishLocationRequest
		// later compares provider fixes against this stored time.
		LastKnownLocation.save(getApplicationContext(), curTime, lat, lng);	
		
		// Geocoding errors are ignored so the status update and broadcast below still happen.
		try {
			reverseGeocode(lat, lng);
		} catch (Exception e) {
		}
		
		locationStatus = 1;
		Intent i = new Intent("location_action_changed");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
		
		requesting = false;
	}
	
	/**
	 * Returns silently when either location permission is missing or a request is already running.
	 */
	public void requestLocation() {
		if (!hasLocationPermission()) {
			return;
		}
		
		if (requesting) {
			return;
		}
		
		// Throttle: if the last request started at most 60000 ms ago and the status is not 2, no
		// new fix is asked for; requesting is set only so finishLocationRequest will act on stored
		// data. Example: a request at T and a call at T+30 s with status 1 reuses stored data,
		// while a call at T+61 s, or after a status 2 result, starts a fresh fix.
		if ((lastRequestTime >= 0) && 
			(((Calendar.getInstance().getTimeInMillis() - lastRequestTime) <= 60000)) && 
			(locationStatus != 2)) {
			if (!requesting) {
				requesting = true;
				finishLocationRequest();
			}
			return;
		}

		// Status 0 marks a fix in progress until onLocationUpdated or finishLocationRequest sets 1
		// or 2.
		locationStatus = 0;
		requesting = true;
		
		
		if (SmartLocation.with(getApplicationContext()).location().state().locationServicesEnabled()) {
			SmartLocation.with(this)
				.location(new LocationGooglePlayServicesWithFallbackProvider(this))
				.config(LocationParams.NAVIGATION)
				.oneFix()
				.start(this);
			
			// The throttle window starts only when a fix is actually requested; with location
			// services off the time stays unchanged.
			lastRequestTime = Calendar.getInstance().getTimeInMillis();
			
			final Handler handler = new Handler();
			// After 7000 ms, if no fix arrived, requesting is still true: the updates stop and
			// finishLocationRequest falls back to stored data. If a fix did arrive, the call does
			// nothing.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (requesting) {
						SmartLocation.with(MyLocationService.this).location().stop();
					}
					
					finishLocationRequest();
				}

			}, 7000);
		} else {
			// With location services off, stored data is used right away and the user also sees an
			// error message.
			finishLocationRequest();
			MessageUtils.showMessage(getApplicationContext(), getString(R.string.empty_case_location_error));
		}
	}
	
	/**
	 * Falls back when no fresh fix was delivered, in this order: the provider's last location if
	 * it is newer than the stored one (saved with its own time), then the stored location if one
	 * was ever saved (time above 0), else status 2 and a timeout broadcast. Clearing requesting
	 * first makes any later call do nothing until a new request starts.
	 */
	private void finishLocationRequest() {
		if (requesting) {
			requesting = false;
			
			Location cachedLocation = SmartLocation.with(this).location().getLastLocation();
			LastKnownLocation lastKnownLoc = new LastKnownLocation(getApplicationContext());
			
			if (cachedLocation != null && cachedLocation.getTime() > lastKnownLoc.getTime()) {
				float lat = (float) cachedLocation.getLatitude();
				float lng = (float) cachedLocation.getLongitude();
				long curTime = cachedLocation.getTime();
				locationStatus = 1;
				LastKnownLocation.save(getApplicationContext(), curTime, lat, lng);
				
				Intent i = new Intent("location_action_changed");
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
			
				try {
					reverseGeocode(lat, lng);
				} catch (Exception e) {
				}
			} else if (lastKnownLoc.getTime() > 0) {
				// use last known location
				locationStatus = 1;
				Intent i = new Intent("location_action_changed");
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
				
				try {
					reverseGeocode(lastKnownLoc.getLatitude(), lastKnownLoc.getLongitude());
				} catch (Exception e) {
				}
			} else {
				locationStatus = 2;
				Intent i = new Intent("location_action_timeout");
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
			}
		}
	}

	/**
	 * Required by the Play Services LocationListener interface; fixes arrive through
	 * onLocationUpdated instead.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}
	
	/**
	 * Asks the geocoding service for a Traditional Chinese address of the point and, on a response
	 * with status "OK" and at least one result, searches the first result's address components for
	 * a region name.
	 */
	private void reverseGeocode(final float lat, final float lng) {
		if (geocoding) {
			return;
		}
		geocoding = true;
		Map<String, String> args = new HashMap<String, String>();
		// Coordinates are sent as "lat,lng" in Float.toString form.
		args.put("latlng", Float.toString(lat) + "," + Float.toString(lng));
		args.put("language", "zh-TW");
		
		Call<ApiModels.GmapGeoCodeResponse> gmapApiCall = RetrofitHelper.getGmapService().getGeocode(args);
		
		gmapApiCall.enqueue(new Callback<ApiModels.GmapGeoCodeResponse>() {
	        @Override
	        public void onResponse(Call<ApiModels.GmapGeoCodeResponse> call, Response<ApiModels.GmapGeoCodeResponse> response) {
	        	ApiModels.GmapGeoCodeResponse jsonObj = response.body();
	        	if (jsonObj != null && jsonObj.results != null && jsonObj.results.size() != 0 && jsonObj.status != null && jsonObj.status.equals("OK")) {
	        		JsonObject firstObj = jsonObj.results.get(0).getAsJsonObject();
	        		if (firstObj.has("address_components")) {
	        			JsonArray itemsArray = firstObj.get("address_components").getAsJsonArray();
	        			String foundCityName = null;
	        			for (JsonElement el : itemsArray) {
	        				JsonObject elObj = el.getAsJsonObject();
	        				if (elObj.has("types")) {
	        					JsonArray typesArray = elObj.get("types").getAsJsonArray();
	        					for (JsonElement pp : typesArray) {
	        						String name = pp.getAsString();
	        						// A level 1 name replaces whatever was found before, while a
	        						// level 2 name is taken only if nothing has been found yet.
	        						// Example: components [level 2 "A", level 1 "B"] give "B", and
	        						// [level 1 "B", level 2 "A"] also give "B".
	        						if (name.equals("administrative_area_level_1")) {
	        							foundCityName = elObj.get("long_name").getAsString();
	        						} else if (foundCityName == null && name.equals("administrative_area_level_2")) {
	        							foundCityName = elObj.get("long_name").getAsString();
	        						}
	        					}
	        				}
	        			}
	        			
	        			if (foundCityName != null) {
	        				notifyCityMismatch(foundCityName);
	        			}
	        			
	        		}
	        	}
	        }

	        @Override
	        public void onFailure(Call<ApiModels.GmapGeoCodeResponse> call, Throwable t) {
	        	// forget it
	        }
	    });
        
	}
	
	/**
	 * Maps the name to its index in the google_city_names array and ignores names not in it. It
	 * broadcasts only when that index differs from the saved "current_city_key" (default 0) and
	 * from the index stored under "do_not_decect_city_in" (default -1).
	 */
	private void notifyCityMismatch(String cityName) {
		Map<String, Integer> cityHash = MessageUtils.getArrayIndexMap(this, R.array.google_city_names);
		
		if (!cityHash.containsKey(cityName)) {
			return;
		}
		
		int detectedCity = cityHash.get(cityName).intValue();
		if (detectedCity != SpHelper.getDefaultSp().getInt("current_city_key", 0)
			&& SpHelper.getDefaultSp().getInt("do_not_decect_city_in", -1) != detectedCity
		) {
			// Reporting a different city clears the stored index, so the city that key held can be
			// reported again later.
			SpHelper.getDefaultSp().edit().remove("do_not_decect_city_in").apply();
			
			// notify caller that city mismatch detected
			Intent i = new Intent("location_city_not_match");
			i.putExtra("detectedCity", detectedCity);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
		}
	}
	
	
	/**
	 * Both fine and coarse permission must be granted; the check uses the application instance, so
	 * it can run without a service instance.
	 */
	public static boolean hasLocationPermission() {
		return ((ContextCompat.checkSelfPermission(CustomApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(CustomApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
	}

}
