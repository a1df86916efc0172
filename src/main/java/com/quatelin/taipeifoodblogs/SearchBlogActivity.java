/*
 * Hosts a blog search screen. The action-bar SearchView submits queries as ACTION_SEARCH intents,
 * and handleIntent either shows a BlogListFragment for the query or, for any other intent, a list
 * of restaurant category keywords. Picking a keyword starts this activity again with a search
 * intent. When that intent is delivered to this instance through onNewIntent, the existing list
 * fragment is reset and refreshed instead of rebuilt. The query field decides whether the menu
 * opens with the search field expanded or collapsed, and the list's fetch-finished event sets the
 * title.
 */
package com.quatelin.taipeifoodblogs;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quatelin.framework.DataFetcher;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Serves as the blog list's listener, supplying location requests, fetch events and
 * keepSearchOpen.
 */
public class SearchBlogActivity extends BaseActivity implements SearchView.OnQueryTextListener, BlogListFragment.BlogListListener {

	private BlogListFragment blogListFragment;
    private Fragment keywordsFragment;
    
    private MenuItem searchMenuItem;
    /**
     * Null until a search intent arrives; onCreateOptionsMenu uses it to choose between an open
     * and a collapsed search field.
     */
    private String query = null;

    private MyLocationService locationService;
    private boolean locationBound = false;
    
	@Override
	protected boolean isUpEnabled() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search_blog);
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		
		// The first intent decides which fragment the container shows.
		handleIntent(getIntent());
		bindLocationService();
	}

	@Override
	public void onDestroy() {
		unbindLocationService();
		super.onDestroy();
	}

    void bindLocationService() {
        Intent intent = new Intent(this, MyLocationService.class);
        bindService(intent, locationConnection, Context.BIND_AUTO_CREATE);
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
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // Bound to MyLocationService, cast the IBinder and get the service instance
            MyLocationService.LocalBinder binder = (MyLocationService.LocalBinder) service;
            locationService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            locationService = null;
        }
    };

	@Override
	public void onStart() {
		super.onStart();
		// Start the analytics sessions
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	 	GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop the analytics tracking
		FlurryAgent.onEndSession(this);
		GoogleAnalytics.getInstance(SearchBlogActivity.this).reportActivityStop(SearchBlogActivity.this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			
			// The fragment is made once; later searches reset its fetcher and set the new query on
			// the same instance.
			if (blogListFragment == null) {
				blogListFragment = BlogListFragment.newInstance(BlogListFragment.TYPE_SEARCH, query);
				
			} else {
				blogListFragment.getFetcher().reset();
			}
			
			blogListFragment.setQuery(query);

			// A visible fragment refreshes in place; otherwise it is put into the container.
			if(blogListFragment.isVisible()) {
				blogListFragment.refresh();
			} else {
				getSupportFragmentManager().beginTransaction().replace(R.id.container, blogListFragment, "BlogListFragment").commit();	
			}
			
		} else {
			// Any non-search intent, including a plain launch, shows the category keywords,
			// reusing the same fragment instance.
			if (keywordsFragment == null) {
				keywordsFragment = new SearchKeywordsFragment();
			}

			getSupportFragmentManager().beginTransaction().replace(R.id.container, keywordsFragment, "SearchKeywordsFragment")
					.commit();
	
		}
	}
	
    @Override
    public void startLocating() {
        // Unlike SearchActivity, a request made before the service connects is not kept for later.
        if (locationService != null) {
        	locationService.requestLocation();
        }
    }

	@Override
	public boolean keepSearchOpen() {
		return false;
	}

	@Override
	public void onFetchEvent(DataFetcher.FetchEvent event, Object param) {
		switch (event) {
		case FETCH_FINISHED:
			// set action bar title after the list is loaded
			if(blogListFragment != null) {
				// The title changes only when the fragment gives a non-empty query title;
				// otherwise the query set by onQueryTextSubmit stays.
				String queryTitle = blogListFragment.getQueryTitle();
				if(queryTitle != null && !queryTitle.isEmpty()) {
					getSupportActionBar().setTitle(queryTitle);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The menu is cleared first, so the search_blog items replace any items added by super
        // instead of being added to them.
        menu.clear();
        getMenuInflater().inflate(R.menu.search_blog, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		// Add Hint Text to EditText of SearchView
		searchView.setQueryHint(this.getString(R.string.search_hint));
		searchView.setOnQueryTextListener(this);
		searchView.setFocusable(true);

		// With no query yet, the field is expanded and focused for typing; after a search it is
		// collapsed so the result list stays in view.
		if (query == null) {
			searchView.setIconified(false);
			searchView.requestFocus();
			searchView.requestFocusFromTouch();
		} else {
			collapseSearchView();
		}
		
        return true;
    }

	/**
	 * Needs the menu to be built, since searchMenuItem is set only in onCreateOptionsMenu; the
	 * focused view is cleared before the action view collapses.
	 */
	private void collapseSearchView() {
		SearchView searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setIconified(true);
		View focusedView = getCurrentFocus();
		if(focusedView != null) {
			focusedView.clearFocus();
		} 
		searchMenuItem.collapseActionView();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            // Up first closes an open search field and finishes the activity only when the field
            // is already iconified.
            if(!searchView.isIconified()) {
            	collapseSearchView();
            } else {
            	finish();
            }
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

	@Override
	public boolean onQueryTextSubmit(String query) {
		getSupportActionBar().setTitle(query);
		if(searchMenuItem != null) {
			searchMenuItem.collapseActionView();
		}
		// Returning false lets the SearchView continue with its default handling, which sends the
		// query through the searchable configuration as an ACTION_SEARCH intent.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}
	
	/**
	 * 顯示關鍵字的Fragment
	 *
	 */
	public static class SearchKeywordsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

		private View fragmentView;
		private ListView keywordList;
		private ArrayAdapter<String> categoryAdapter;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}
		
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        // Inflate the layout for this fragment
	        fragmentView = inflater.inflate(R.layout.fragment_search_keywords, container, false);
	        keywordList = (ListView) fragmentView.findViewById(R.id.search_keywork_list);
	        return fragmentView;
	    }

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			String[] categories = getResources().getStringArray(R.array.restaurant_categories);
		
			// Each category string becomes a row whose text goes into search_keyword_text inside
			// search_keyword_item.
			categoryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.search_keyword_item, R.id.search_keyword_text, categories);
			keywordList.setAdapter(categoryAdapter);
			keywordList.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        // The tapped category becomes a search query sent to SearchBlogActivity, after the
	        // host's search field has been collapsed.
	        Intent intent = new Intent(getActivity(), SearchBlogActivity.class);
	        intent.setAction(Intent.ACTION_SEARCH);
	        intent.putExtra(SearchManager.QUERY, categoryAdapter.getItem(position));
	        ((SearchBlogActivity) getActivity()).collapseSearchView();
	        startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 8143:
			// OK and canceled results both pass the returned intent on unchanged as a local
			// broadcast; other result codes are dropped.
			if (resultCode == RESULT_OK) {
				LocalBroadcastManager.getInstance(SearchBlogActivity.this).sendBroadcast(data);
			} else if (resultCode == RESULT_CANCELED) {
				LocalBroadcastManager.getInstance(SearchBlogActivity.this).sendBroadcast(data);
			}
			break;
		}
	}
}
