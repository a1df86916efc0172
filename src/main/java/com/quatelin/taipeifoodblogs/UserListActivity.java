/*
 * Shows a paged list of users. The list type and owner id come from the launching intent's extras,
 * and a UserListAdapter does the fetching. The activity toggles a progress bar on fetch start and
 * finish. It fetches on start when the list is empty, asks for more when scrolling stops at the
 * bottom, and starts over after the search screen returns OK. A local following_action broadcast
 * redraws the rows, and tapping a row opens that user's profile.
 */
package com.quatelin.taipeifoodblogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatelin.framework.DataFetcher;
import com.quatelin.models.UserInfoModel;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

public class UserListActivity extends BaseActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, DataFetcher.FetchListener {
	private AbsListView listView;
	private UserListAdapter adapter;
	// Refreshes the list when the follow state of a user changes
	private BroadcastReceiver followingReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * Set by onScrollStateChanged. atTop and atBottom are set by onScroll and are read only when
	 * scrolling stops.
	 */
	protected boolean scrolling;

	protected boolean atTop;

	protected boolean atBottom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);

		// The launching intent must carry extras, because args is read without a check; the type
		// and user id are passed to the adapter unchanged.
		Bundle args = getIntent().getExtras();
		adapter = new UserListAdapter(this, args.getInt("arg_type_key"),
				args.getString("arg_user_id_key"));
		adapter.setFetchListener(this);
		listView = (AbsListView) findViewById(R.id.user_list);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		getSupportActionBar().setTitle(args.getString("arg_title_key"));
		// Registered here and unregistered in onDestroy, so rows also redraw while the activity is
		// stopped.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				followingReceiver, new IntentFilter("following_action"));
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				followingReceiver);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Only an empty adapter fetches, so coming back from another screen keeps the rows already
		// loaded.
		if (adapter.isEmpty()) {
			adapter.fetch();
		}

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		Bundle args = getIntent().getExtras();
		// Only the owner of the list may add users to it
		if (args != null
				&& args.containsKey("arg_user_id_key")
				&& args.getString("arg_user_id_key").equals(
						SpHelper.getDefaultSp().getString(
								"server_user_id", null))) {
			// The id is compared with server_user_id from the default shared preferences; when
			// none is stored, getString returns null, equals fails, and no add item is shown.
			getMenuInflater().inflate(R.menu.user_list, menu);
		}
		return true;
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_add:
			Intent intent = new Intent(this, SearchUsesrActivity.class);
			startActivityForResult(intent, SEARCH_REQUEST_CODE);
			break;
		case android.R.id.home:
			this.finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SEARCH_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// Resetting first makes the next fetch start over instead of appending to the
				// current rows.
				adapter.reset();
				adapter.fetch();
			}
		}
	}

	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		// State 0 is SCROLL_STATE_IDLE. When atTop and atBottom both hold, top wins: with 5 rows
		// all on screen, 0 + 5 == 5, yet only onReachTop runs.
		if (scrollState == 0) {
			scrolling = false;
			if (atTop) {
				onReachTop();
			} else if (atBottom) {
				loadMore();
			}

		} else {
			scrolling = true;
		}
	}

	public void onScroll(AbsListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, rows 15 to 19 visible out of 20 gives 15 + 5 == 20, so atBottom is true.
		this.atBottom = firstVisibleItem + visibleItemCount == totalItemCount;
		this.atTop = firstVisibleItem == 0;
	}

	/**
	 * Empty hook that subclasses may override.
	 */
	protected void onReachTop() {

	}

	// Loads the next page only when at least one full page has been loaded
	protected void loadMore() {
		// For example, stopping at the bottom of 12 rows asks for nothing, while 20 or more rows
		// calls fetchMore.
		if (adapter != null && adapter.getCount() >= 20) {
			adapter.fetchMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		UserInfoModel user = adapter.getUser(position);
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("arg_user_info", user);
		startActivity(intent);
	}

	/**
	 * Lets onActivityResult recognise the result from the search screen.
	 */
	private static final int SEARCH_REQUEST_CODE = 519;

	@Override
	public void onFetchEvent(DataFetcher.FetchEvent event, Object result) {
		// Other fetch events leave the progress bar as it is.
		switch (event) {
		case FETCH_PREPARE:
			findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			break;
		case FETCH_FINISHED:
			findViewById(R.id.progressbar).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
