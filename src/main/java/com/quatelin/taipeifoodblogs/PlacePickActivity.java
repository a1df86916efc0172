/*
 * Lets the user pick a place from a searchable list and hands it back to the caller as an activity
 * result. Text typed into the action-bar search view is debounced through a Handler, then pushed
 * into the list adapter, which fetches matching places. The adapter reports fetch start and end
 * back here, so a mask covers the list while loading. Tapping a row returns that place under the
 * "selected_place" extra and closes. The row whose id is "dummy_place" first asks for a typed
 * address. The query field, handler and adapter are shared by the typing callback, the delayed
 * search task and search intents.
 */
package com.quatelin.taipeifoodblogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quatelin.framework.FetchAdapter;
import com.quatelin.framework.Logger;
import com.quatelin.models.PlaceModel;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.lang.reflect.Field;

/**
 * An activity to choose a place.
 */
public class PlacePickActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, FetchAdapter.FetchListener {

    private boolean loading = false;
    private String query;
    private MenuItem searchMenuItem;
    private Handler handler;
    /**
     * Reads query when it runs, not when it is posted, so the fetch always uses the text
     * onQueryTextChange stored last.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.setQuery(query);
            adapter.fetch();
        }
    };

    private ListView listView;
    private FrameLayout loadingMask;
    private PlaceListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_pick);

        listView = (ListView) findViewById(R.id.place_list);
        loadingMask = (FrameLayout) findViewById(R.id.loading_mask);
        // A clickable mask consumes touches while visible, so rows cannot be tapped during a
        // fetch.
        loadingMask.setClickable(true);

        adapter = new PlaceListAdapter(this);
        adapter.setFetchListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        handler = new Handler();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches only when nothing is loaded yet, so coming back from the background keeps the
        // current list instead of fetching it again.
        if (adapter.isEmpty())
            adapter.fetch();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any pending debounced search so no fetch starts while the activity is stopped.
        handler.removeCallbacks(searchRunnable);
        FlurryAgent.onEndSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.place_pick, menu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Get the search view and get searchable configuration from xml
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        searchView.setQueryHint(getString(R.string.search_place_hint));
        searchView.setOnQueryTextListener(this);

        styleSearchText(searchView);
        customizeSearchIcons(searchView);

        // Expands and focuses the search view at once, so the user can type without tapping the
        // search icon first.
        searchView.setIconified(false);
        searchView.requestFocus();
        searchView.requestFocusFromTouch();
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        return true;
    }

    /**
     * Looks up the inner text field by the appcompat id and logs whether the lookup returned null
     * before colouring its text white.
     */
    private void styleSearchText(SearchView searchView) {
        EditText searchText = (EditText)searchView.findViewById(R.id.search_src_text);
        Logger.log(this, Boolean.toString(searchText == null));
        searchText.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * The close and search buttons are private SearchView fields, so they are reached through
     * reflection with setAccessible. A missing field or denied access is only logged and the
     * remaining icons keep their defaults. If the second field fails, the close icon has already
     * been replaced.
     */
    private void customizeSearchIcons(SearchView searchView) {
        // To find the close button in search view
        // we'll have to get it by reflection
        try {
            Field closeBtnField = SearchView.class.getDeclaredField("mCloseButton");
            closeBtnField.setAccessible(true);
            ImageView closeBtn = (ImageView) closeBtnField.get(searchView);
            closeBtn.setImageResource(R.drawable.ic_action_navigation_close);

            Field searchBtnField = SearchView.class.getDeclaredField("mSearchButton");
            searchBtnField.setAccessible(true);
            ImageView searchBtn = (ImageView) searchBtnField.get(searchView);
            searchBtn.setImageResource(R.drawable.ic_action_av_mic);
        } catch (NoSuchFieldException e) {
            Logger.log(this, e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.log(this, e.getMessage());
        }
    }

    /**
     * Iconifies the view, drops focus from whatever holds it, then collapses the menu item. This
     * returns the action bar to its plain state.
     */
    private void collapseSearch() {
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setIconified(true);
        if (getCurrentFocus()!=null)
            getCurrentFocus().clearFocus();
        searchMenuItem.collapseActionView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes an open search first; only when the search is already iconified does
                // it leave the activity.
                if (!((SearchView) searchMenuItem.getActionView()).isIconified()) {
                    collapseSearch();
                    handled = true;
                }
                else {
                    finish();
                    handled = true;
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        ((SearchView) searchMenuItem.getActionView()).clearFocus();
        // Returning true marks the submit as handled, so SearchView starts no search of its own.
        // Results come only from the debounced typing path.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        query = newText;
        handler.removeCallbacks(searchRunnable);
        // Each keystroke cancels the pending task and reposts it. Typing "a", "ab", "abc" within
        // 300 ms of each other fires one fetch, 300 ms after the last key, with "abc".
        handler.postDelayed(searchRunnable, 300);
        // Returning false leaves SearchView free to apply its default handling of text changes.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleSearchIntent(intent);
    }

    /**
     * Unlike typed text, an ACTION_SEARCH intent fetches immediately without the delay. Intents
     * with other actions are ignored.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            adapter.setQuery(query);
            adapter.fetch();
        }
    }

    /**
     * Keeps the loading flag and the mask visibility in step.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loading = true;
            loadingMask.setVisibility(View.VISIBLE);
        } else {
            loading = false;
            loadingMask.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFetchEvent(FetchAdapter.FetchEvent event, Object object) {
        // Only prepare and finish affect the mask; any other fetch event leaves it as it is.
        switch (event) {
            case FETCH_PREPARE:
                setLoadingVisible(true);
                break;
            case FETCH_FINISHED:
                setLoadingVisible(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final PlaceModel place = adapter.getPlace(position);

        place.setLat(0);
        place.setLng(0);

        // This row stands for manual entry. Instead of returning the row itself, a dialog collects
        // a free-text address.
        if (place.getId().equals("dummy_place")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlacePickActivity.this);
            builder.setTitle(getString(R.string.search_place_addr_title));

            LayoutInflater factory = LayoutInflater.from(PlacePickActivity.this);
            final LinearLayout dialogView = (LinearLayout) factory.inflate(R.layout.alert_edit_text, null);
            final EditText addressInput = (EditText) dialogView.findViewById(R.id.alert_text_input);
            addressInput.setHint(getString(R.string.search_place_addr));
            builder.setView(dialogView);

            builder.setPositiveButton(getString(R.string.action_select_location),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String address = addressInput.getText().toString();

                            // An empty address returns nothing. The button still closes the dialog
                            // and the picker stays open.
                            if (!address.isEmpty()) {
                                // A fresh model carries only the typed address; its other fields
                                // keep their defaults.
                                PlaceModel place = new PlaceModel();
                                place.setAddress(address);

                                // The result intent reuses the action of the intent that started
                                // this activity.
                                Intent intent = new Intent(getIntent().getAction());
                                intent.putExtra("selected_place", place);
                                PlacePickActivity.this.setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
            builder.setNegativeButton(getString(R.string.button_cancel),
                    new DialogInterface.OnClickListener() {
                        // Cancel does nothing beyond the dialog's own dismissal.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancel
                        }
                    });
            builder.show();
        } else {
            // An ordinary row is returned as the adapter's model, after its coordinates were set
            // to zero above.
            Intent intent = new Intent(getIntent().getAction());
            intent.putExtra("selected_place", place);
            PlacePickActivity.this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
