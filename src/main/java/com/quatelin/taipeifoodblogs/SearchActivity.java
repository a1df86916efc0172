/*
 * Runs the search screen: a toolbar holds four search fields, and setSearchState decides which of
 * them are visible. One container is swapped among food keyword, place keyword, result list and
 * map fragments. The fields searchState, searchMode and mapMode decide what is shown on create, on
 * back and on resume. They are saved in the instance-state bundle together with the chosen place
 * and query. Both showResults and showMapResults first fill in a place, using the current location
 * when the place field is empty, and read the query from the food field before building their
 * fragment. A bound location service, a local broadcast receiver for city and filter choices, and
 * activity results from a map picker and a tagging service all write into the same place and query
 * fields.
 */
package com.quatelin.taipeifoodblogs;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatelin.framework.EventTracker;
import com.quatelin.framework.GsonHelper;
import com.quatelin.framework.MessageHelper;
import com.quatelin.models.SearchPlaceModel;
import com.google.gson.JsonObject;

import org.pribeno.citc.m300.tagging.TaggingIntent;

/**
 * Acts as the listener for each fragment type it hosts, so the fragments call back through
 * setPlace, setQuery, showResults, setSearchState and the other overrides below.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
		MapListFragment.MapListActionListener, SearchResultFragment.SearchResultActionListener,
		FoodKeywordsFragment.FoodKeywordListener, PlaceKeywordsFragment.PlaceKeywordListener {

	/**
	 * setSearchState hides and shows these wrap layouts, not the SearchViews inside them.
	 */
	private LinearLayout foodSearchViewWrap;
	private LinearLayout placeSearchViewWrap;
	private LinearLayout resultSearchViewWrap;
	private LinearLayout mapSearchViewWrap;

	/**
	 * Visible only in search state 0; a click runs showResults.
	 */
	private RelativeLayout sendButton;

	private SearchView foodSearchView;
	private SearchView placeSearchView;
	private SearchView resultSearchView;
	private SearchView mapSearchView;

	private ImageView switchToMapButton;
	private ImageView switchToListButton;

	private FoodKeywordsFragment foodKeywordsFragment;
	private PlaceKeywordsFragment placeKeywordsFragment;

	private SearchResultFragment resultFragment;

	/**
	 * Null until a callback or the user picks a place; showResults and showMapResults build one
	 * from the place field text while it is still null.
	 */
	private SearchPlaceModel place;
	/**
	 * Holds the food field text as read when results were last requested, or as set by setQuery.
	 */
	private String query;
	
	private Toolbar toolbar;
	/**
	 * A non-empty query sets mode 1, so onCreate goes straight to state 1 and onResume runs the
	 * search; without a query the mode stays 0 and the keyword screen opens. A non-empty place
	 * string only pre-fills the place field and creates no place model.
	 */
	public static void start(Context context, String query, String place) {
		Intent intent = new Intent(context, SearchActivity.class);
		if (query != null && !query.isEmpty()) {
			intent.putExtra("mode", 1);
			intent.putExtra("query_key", query);
		}
		if (place != null && !place.isEmpty()) {
			intent.putExtra("place_string", place);
		}
		context.startActivity(intent);
	}

	/**
	 * Null until the binding connects and again after a disconnect; while it is null,
	 * startLocating defers through pendingLocation.
	 */
	private MyLocationService locationService;
	private boolean locationBound = false;
	// 0: keywords, 1: result list, 2: map
	private int searchState = 0;
	/**
	 * Set by the map picker result so that onResume refocuses the food field once the activity is
	 * in front again.
	 */
	private boolean pendingRefresh = false;
	// 0: typing, 1: started with a query, 2: map
	private int searchMode = 0;
	private boolean pendingLocation = false;
	// 1: map is shown, 0: list is shown
	private int mapMode;

	/**
	 * The result fragment is stored only in state 1; in the other states onCreate rebuilds the
	 * screen from searchState and searchMode alone.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (place != null) {
			outState.putParcelable("place", place);
		}
		if (query != null) {
			outState.putString("query_key", query);
		}
		outState.putInt("search_state", searchState);
		outState.putInt("search_activity_mode", searchMode);

		if (searchState == 1 && resultFragment != null) {
			getSupportFragmentManager().putFragment(outState, "result_fragment", resultFragment);
		} 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		Resources res = getResources();
		
		// Bind Location service
		bindLocationService();

		// The intent's mode is read first, so a saved mode read further down overrides it when the
		// activity is recreated.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("mode")) {
			searchMode = getIntent().getExtras().getInt("mode");
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		toolbar.setTitleTextColor(res.getColor(R.color.white));
		toolbar.setSubtitleTextColor(res.getColor(R.color.white));
		toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);

		// Inflating through a dark-themed wrapper styles the toolbar search fields separately from
		// the activity theme.
		Context context = new ContextThemeWrapper(this, R.style.NoActionBarThemeDark);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View searchView = inflater.inflate(R.layout.search_toolbar, toolbar, false);
		toolbar.addView(searchView);

		foodSearchView = (SearchView) searchView.findViewById(R.id.food_search_view);
		placeSearchView = (SearchView) searchView.findViewById(R.id.place_search_view);
		resultSearchView = (SearchView) searchView.findViewById(R.id.result_search_view);
		mapSearchView = (SearchView) searchView.findViewById(R.id.map_search_view);
		switchToMapButton = (ImageView) searchView.findViewById(R.id.switch_to_map);
		switchToMapButton.setOnClickListener(this);
		switchToListButton = (ImageView) searchView.findViewById(R.id.switch_to_list);
		switchToListButton.setOnClickListener(this);

		foodSearchViewWrap = (LinearLayout) searchView.findViewById(R.id.food_search_view_wrap);
		placeSearchViewWrap = (LinearLayout) searchView.findViewById(R.id.place_search_view_wrap);
		resultSearchViewWrap = (LinearLayout) searchView.findViewById(R.id.result_search_view_wrap);
		mapSearchViewWrap = (LinearLayout) searchView.findViewById(R.id.map_search_view_wrap);

		sendButton = (RelativeLayout) searchView.findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);

		// Only three fields get focus listeners; the map field is driven by the query text
		// listener that showMapResults sets.
		foodSearchView.setOnQueryTextFocusChangeListener(this);
		placeSearchView.setOnQueryTextFocusChangeListener(this);
		resultSearchView.setOnQueryTextFocusChangeListener(this);

		// A saved place wins over the intent's place string; only the saved one restores a place
		// model, while the string only fills the field text.
		if (savedInstanceState != null && savedInstanceState.containsKey("place")) {
			place = savedInstanceState.getParcelable("place");
			placeSearchView.setQuery(place.getName(), false);
		} else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("place_string")) {
			placeSearchView.setQuery(getIntent().getStringExtra("place_string"), false);
		}

		if (savedInstanceState != null && savedInstanceState.containsKey("query_key")) {
			query = savedInstanceState.getString("query_key");
			foodSearchView.setQuery(query, false);
		} else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("query_key")) {
			query = getIntent().getStringExtra("query_key");
			foodSearchView.setQuery(query, false);
		}

		if (savedInstanceState != null && savedInstanceState.containsKey("search_state")) {
			searchState = savedInstanceState.getInt("search_state");
		}

		if (savedInstanceState != null && savedInstanceState.containsKey("search_activity_mode")) {
			searchMode = savedInstanceState.getInt("search_activity_mode");
		}

		// mapMode follows only searchMode, so the screen starts in list mode unless the mode is 2.
		mapMode = searchMode == 2 ? 1 : 0;

		// Example: start(ctx, "noodles", null) gives mode 1, so the else branch sets state 1 and
		// onResume later calls showResults. A plain launch gives mode 0 and state 0 and shows the
		// food keyword list. A restored state 1 in mode 0 also lands in the else branch.
		if (searchMode == 2) {
			setSearchState(2);
			showMapResults();
		} else if (searchState == 0 && searchMode != 1) {
			setSearchState(0);
			showFoodKeywords();
			searchMode = 0;
		} else {
			setSearchState(1);
		}

		// Restored after the state switch; a non-null resultFragment keeps onResume from rerunning
		// the search in mode 1.
		if (savedInstanceState != null && savedInstanceState.containsKey("result_fragment")) {
			resultFragment = (SearchResultFragment) getSupportFragmentManager().getFragment(savedInstanceState,
					"result_fragment");
		} 

		// Register for city and filter broadcasts
		if (!MyLocationService.hasLocationPermission()) {
			ActivityCompat.requestPermissions(this,
					new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 32);
		}
		// One receiver takes both actions, and the single unregister in onDestroy removes it for
		// both filters.
		LocalBroadcastManager.getInstance(this).registerReceiver(cityReceiver, new IntentFilter("search_place_city"));
		LocalBroadcastManager.getInstance(this).registerReceiver(cityReceiver, new IntentFilter("search_filter_result"));
	}

	@Override
	public void onDestroy() {

		unbindLocationService();
		// Unregister the city and filter broadcasts
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cityReceiver);
		super.onDestroy();
	}

	// View state is not restored by the framework here
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Broadcasts that arrive while isActive is false are dropped.
	 */
	private BroadcastReceiver cityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isActive) {
				if (intent.getAction().equals("search_place_city")) {
					// The city code is used directly as an index into the city_names array, so it
					// must lie within that array.
					int city = intent.getExtras().getInt("city_code");
					String cities[] = getResources().getStringArray(R.array.city_names);
					SearchPlaceModel place = new SearchPlaceModel(cities[city], SearchPlaceModel.ItemType.CITY);
					place.setCityCode(city);
					setPlace(place);
					// Moving focus to the food field goes through onFocusChange, which shows the
					// food keyword list.
					focusFoodSearch();
				} else if (intent.getAction().equals("search_filter_result")) {
					// Rebuilds the list with the broadcast's sort and range index instead of the
					// -1 range used by showResults, keeping the current query and place. Setting
					// mode 0 means back then returns to the keyword screen instead of closing the
					// activity.
					int querySort = intent.getExtras().getInt("query_sort");
					int queryRangeIndex = intent.getExtras().getInt("query_range_index");
					searchMode = 0;
					resultFragment = SearchResultFragment.newInstance(query, place, querySort, queryRangeIndex);
					getSupportFragmentManager().beginTransaction().replace(R.id.container, resultFragment, "SearchResultFragment")
							.commit();
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// In mode 1 with no fragment yet, the search requested by start runs here, after onCreate
		// has filled the fields.
		if (searchMode == 1 && resultFragment == null) {
			showResults();
		} else if (pendingRefresh) {
			pendingRefresh = false;
			focusFoodSearch();
		}
	}

	void bindLocationService() {
		Intent intent = new Intent(this, MyLocationService.class);
		bindService(intent, locationConnection, Context.BIND_AUTO_CREATE);
		// Marked as bound right after the request, so unbindLocationService unbinds even if the
		// connection has not arrived yet.
		locationBound = true;
	}

	void unbindLocationService() {
		if (locationBound) {
			unbindService(locationConnection);
			locationBound = false;
		}
	}

	private ServiceConnection locationConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Bound to MyLocationService, cast the IBinder and get
			// the service instance
			MyLocationService.LocalBinder binder = (MyLocationService.LocalBinder) service;
			locationService = binder.getService();

			// A location asked for before the service connected is requested here, once.
			if (pendingLocation) {
				pendingLocation = false;
				locationService.requestLocation();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			locationService = null;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// Up and back follow the same rule. A search started with a query, the keyword screen,
			// or map mode closes the activity. Any other state in mode 0 returns to state 0 with
			// the food field focused.
			if (searchMode == 1 || searchState == 0 || searchMode == 2) {
				finish();
			} else {
				setSearchState(0);
				focusFoodSearch();
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		if (searchMode == 1 || searchState == 0 || searchMode == 2) {
			super.onBackPressed();
		} else {
			setSearchState(0);
			focusFoodSearch();
		}
	}

	/**
	 * The fragment is created once and stays the food field's query listener, so typed text
	 * reaches it; the container is replaced every time the field gains focus.
	 */
	private void showFoodKeywords() {
		searchMode = 0;
		if (foodKeywordsFragment == null) {
			foodKeywordsFragment = new FoodKeywordsFragment();
			foodSearchView.setOnQueryTextListener(foodKeywordsFragment);
		}
		getWindow().setBackgroundDrawableResource(R.color.white);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, foodKeywordsFragment, "SearchKeywordsFragment")
				.commit();
	}

	private void showPlaceKeywords() {
		searchMode = 0;
		// A new place fragment, and with it a new listener, is made whenever the place field is
		// empty, so clearing the field restarts the suggestions.
		if (placeKeywordsFragment == null || placeSearchView.getQuery().toString().isEmpty()) {
			placeKeywordsFragment = PlaceKeywordsFragment.newInstance();
			placeSearchView.setOnQueryTextListener(placeKeywordsFragment);
		}
		getWindow().setBackgroundDrawableResource(R.color.white);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, placeKeywordsFragment, "SearchKeywordsFragment")
				.commit();

		// The current-location label is removed when the field gains focus so the user types into
		// an empty field; the place model itself is left as it is.
		if (placeSearchView.getQuery().toString().equals(getString(R.string.search_place_item_current))) {
			placeSearchView.setQuery("", false);
		}
	}

	/**
	 * Goes from the result field back to the entry fields. If the result field is empty, the food
	 * query is cleared as well; otherwise the food field keeps its text.
	 */
	private void showResultKeywords() {
		setSearchState(0);
		if (foodKeywordsFragment == null) {
			foodKeywordsFragment = new FoodKeywordsFragment();
			foodSearchView.setOnQueryTextListener(foodKeywordsFragment);
		}

		if (resultSearchView.getQuery().toString().isEmpty()) {
			foodSearchView.setQuery("", false);
			query = "";
		}

		// Focusable is switched on only for the request and off again, the same pattern used by
		// focusFoodSearch and setSearchState.
		foodSearchView.setFocusable(true);
		foodSearchView.requestFocus();
		foodSearchView.setFocusable(false);

		getWindow().setBackgroundDrawableResource(R.color.white);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, foodKeywordsFragment, "SearchKeywordsFragment")
				.commit();
	}

	private void showKeyboard(View view) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.showSoftInput(view, 0);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus events are ignored while isActive is false.
		if (isActive) {
			switch (v.getId()) {
			case R.id.food_search_view:
				if (hasFocus) {
					showFoodKeywords();
					// The keyboard is shown for the view inside the SearchView that actually holds
					// focus.
					showKeyboard(v.findFocus());
				}
				break;
			case R.id.place_search_view:
				if (hasFocus) {
					showPlaceKeywords();
				}
				break;

			case R.id.result_search_view:
				if (hasFocus) {
					showResultKeywords();
				}
				break;
			}
		}
	}

	@Override
	public void setPlace(SearchPlaceModel place) {
		this.place = place;
		if (place != null) {
			placeSearchView.setQuery(place.getName(), false);
		}
	}

	@Override
	public SearchPlaceModel getPlace() {
		return place;
	}

	@Override
	public void focusFoodSearch() {
		foodSearchView.setFocusable(true);
		foodSearchView.requestFocus();
		foodSearchView.setFocusable(false);
	}

	@Override
	public void showResults() {
		// type stays -1 except in mode 1, where 0 is passed to the result fragment.
		int type = -1;

		if (mapMode == 1) {
			showMapResults();
		} else {
			// Example: an empty place field becomes the current-location label with a CURRENT
			// place. Field text with no model becomes a KEYWORD_SEARCH place named by that text.
			// An existing model is kept even if the field text differs from it.
			if (placeSearchView.getQuery().toString().isEmpty()) {
				String placeName = getString(R.string.search_place_item_current);
				placeSearchView.setQuery(placeName, false);
				place = new SearchPlaceModel(placeName, SearchPlaceModel.ItemType.CURRENT);
			} else if (place == null) {
				place = new SearchPlaceModel(placeSearchView.getQuery().toString(),
						SearchPlaceModel.ItemType.KEYWORD_SEARCH);
			}

			query = foodSearchView.getQuery().toString();
			
			// Only non-empty queries go into search history, but an empty query still runs a
			// search.
			if(query != null && !query.isEmpty()) {
				SearchHistory.addKeyword(query);
			}

			if (searchMode == 1) {
				type = 0;
			}

			resultFragment = SearchResultFragment.newInstance(query, place, type, -1);

			// commitAllowingStateLoss does not throw if the state is already saved, which matters
			// because showResults is also called from onActivityResult; the other replacements in
			// this class use commit.
			getSupportFragmentManager().beginTransaction().replace(R.id.container, resultFragment, "SearchResultFragment").commitAllowingStateLoss();
		}
	}

	/**
	 * Resolves the place and query the same way as showResults but adds nothing to search history.
	 * It ties the map field's text and listener to the new map fragment.
	 */
	private void showMapResults() {
		// place assignment
		if (placeSearchView.getQuery().toString().isEmpty()) {
			String placeName = getString(R.string.search_place_item_current);
			placeSearchView.setQuery(placeName, false);
			place = new SearchPlaceModel(placeName, SearchPlaceModel.ItemType.CURRENT);
		} else if (place == null) {
			place = new SearchPlaceModel(placeSearchView.getQuery().toString(),
					SearchPlaceModel.ItemType.KEYWORD_SEARCH);
		}

		// query assignment
		query = foodSearchView.getQuery().toString();

		MapListFragment mapListFragment = MapListFragment.newInstance(query, place);
		mapSearchView.setQuery(query, false);
		mapSearchView.setOnQueryTextListener(mapListFragment);

		getSupportFragmentManager().beginTransaction().replace(R.id.container, mapListFragment, "MapListFragment").commit();
	}

	/**
	 * State 0 shows the entry fields, state 1 shows results with the map switch, and any other
	 * value shows the map field with the list switch.
	 */
	@Override
	public void setSearchState(int state) {
		// Only the state value and the toolbar fields change here; callers swap the container's
		// fragment themselves.
		searchState = state;
		if (state == 0) {
			resultSearchViewWrap.setVisibility(View.GONE);
			mapSearchViewWrap.setVisibility(View.GONE);
			foodSearchViewWrap.setVisibility(View.VISIBLE);
			placeSearchViewWrap.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			mapSearchView.clearFocus();
			resultSearchView.clearFocus();

			foodSearchView.setFocusable(true);
			foodSearchView.requestFocus();
			foodSearchView.setFocusable(false);

		} else if (state == 1) {
			foodSearchViewWrap.setVisibility(View.GONE);
			placeSearchViewWrap.setVisibility(View.GONE);
			mapSearchViewWrap.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			switchToListButton.setVisibility(View.GONE);
			switchToMapButton.setVisibility(View.VISIBLE);
			resultSearchViewWrap.setVisibility(View.VISIBLE);

			foodSearchView.clearFocus();
			placeSearchView.clearFocus();
			mapSearchView.clearFocus();
		} else {
			foodSearchViewWrap.setVisibility(View.GONE);
			placeSearchViewWrap.setVisibility(View.GONE);
			mapSearchViewWrap.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
			switchToMapButton.setVisibility(View.GONE);
			switchToListButton.setVisibility(View.VISIBLE);
			resultSearchViewWrap.setVisibility(View.GONE);

			foodSearchView.clearFocus();
			placeSearchView.clearFocus();
			mapSearchView.clearFocus();
		}
	}

	@Override
	public void setResultQuery(String query) {
		resultSearchView.setQuery(query, false);
	}

	@Override
	public void startLocating() {

		if (locationService != null) {
			locationService.requestLocation();
		} else {
			pendingLocation = true;
		}
	}

	@Override
	public void clearAllFocus() {
		mapSearchView.clearFocus();
		resultSearchView.clearFocus();
		foodSearchView.clearFocus();
		placeSearchView.clearFocus();
	}

	@Override
	public void setQuery(String query) {
		// Updates both the stored query and the food field; no search runs until showResults is
		// called.
		this.query = query;
		foodSearchView.setQuery(query, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_button:
			showResults();
			break;
		case R.id.switch_to_map:
			EventTracker.sendEvent(SearchActivity.this, "ui_action_3.0", "Click switch to map in search view",
					"search activity");
			// mapMode stays 1, so later showResults calls also open the map until the list switch
			// resets it.
			mapMode = 1;
			showMapResults();
			break;
		case R.id.switch_to_list:
			EventTracker.sendEvent(SearchActivity.this, "ui_action_3.0", "Click switch to list in search view",
					"search activity");
			mapMode = 0;
			
			// Text typed in the map field is copied into the food field because showResults reads
			// its query from there.
			foodSearchView.setQuery(mapSearchView.getQuery().toString(), false);
			showResults();
			
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1282:

			if (resultCode == RESULT_OK) {
				// The picked point becomes a MAP_SEARCH place; the refocus waits for onResume
				// through pendingRefresh.
				String result = data.getExtras().getString("result_latlng_key");

				// set place
				SearchPlaceModel place = new SearchPlaceModel(getString(R.string.search_map_place_name),
						SearchPlaceModel.ItemType.MAP_SEARCH);
				place.setLatlng(result);
				setPlace(place);
				pendingRefresh = true;
			}
			break;
		case 4387:
			if (resultCode == RESULT_OK) {
				String resultStr = data.getStringExtra(TaggingIntent.resultKey);
				// get keywords and location from Tagging service
				JsonObject json = GsonHelper.getGson().fromJson(resultStr, JsonObject.class);
				String location = json.get("location").getAsString();
				String keywords = json.get("keywords").getAsString();
				String rawStr = json.get("rawStr").getAsString();
				if (keywords != null && !keywords.isEmpty()) {
					foodSearchView.setQuery(keywords, false);
					if (location != null && !location.isEmpty()) {
						place = null;
						placeSearchView.setQuery(location, false);
					}
					showResults();

				} else if (location != null && !location.isEmpty()) {
					foodSearchView.setQuery("", false);
					place = null;
					placeSearchView.setQuery(location, false);
					showResults();
				} else if (rawStr != null && !rawStr.isEmpty()) {
					foodSearchView.setQuery(rawStr, false);
					if (location != null && !location.isEmpty()) {
						place = null;
						placeSearchView.setQuery(location, false);
					}
					showResults();
				} else {
					// When nothing usable is returned, only a message is shown and the current
					// screen stays.
					MessageHelper.show(this, getString(R.string.search_voice_keyword_not_found));
					// can't recognize
				}
			}
			break;
		}
	}

}
