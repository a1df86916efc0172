/*
 * Shows user search results in a UserResultFragment placed in fragment_container and reruns the
 * search as the query changes. Typing is debounced through a Handler: each change stores the text
 * in query and reschedules searchRunnable, which searches with whatever query holds when it fires.
 * ACTION_SEARCH intents delivered to onNewIntent search at once, and onCreate starts with an empty
 * query. searchUsers creates the fragment only once, then reuses it by resetting its loader and
 * either refreshing it in place or adding it again.
 */
package com.quatelin.taipeifoodblogs;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

public class SearchUsesrActivity extends BaseActivity implements SearchView.OnQueryTextListener, UserResultFragment.UserSearchListener {
	private SearchView searchView;
	private UserResultFragment resultFragment;

	private Handler handler;
	/**
	 * Reads the query field at run time, not when posted, so the newest text is used.
	 */
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			searchUsers(query);
		}
	};
	private String query;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_usesr);

		searchView = (SearchView)findViewById(R.id.search_view);
		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(this);

		handler = new Handler();

		// An empty query is searched on open, which creates and adds the result fragment.
		searchUsers("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search_usesr, menu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to true so the up button is handled after finishing.
		boolean ret = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}

		return ret;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			searchUsers(query);
		}
	}

	private void searchUsers(String query) {
		this.query = query;
		if (resultFragment == null) {
			resultFragment = UserResultFragment.newInstance(this.query);
		} else {
			// A reused fragment has its loader reset before the new query is set.
			resultFragment.getLoader().reset();
		}

		resultFragment.setQuery(this.query);
		// A visible fragment is refreshed in place; otherwise it is added through a replace
		// transaction under the tag SearchUserResultFragment.
		if (resultFragment.isVisible()) {
			resultFragment.refresh();
		} else {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, resultFragment, "SearchUserResultFragment");
			transaction.commit();
		}
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		// Returning false lets the SearchView run its default submit handling.
		return false;
	}

	// Debounces the search while the query text is being typed
	@Override
	public boolean onQueryTextChange(String s) {
		this.query = s;
		// Removing the pending run restarts the 500 ms window: keystrokes at 0, 200 and 400 ms
		// yield a single search at 900 ms with the last text.
		handler.removeCallbacks(searchRunnable);
		handler.postDelayed(searchRunnable, 500);
		return false;
	}

	@Override
	public void onDestroy() {
		// Drops any pending debounced search so it cannot run after the activity is destroyed.
		handler.removeCallbacks(searchRunnable);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
