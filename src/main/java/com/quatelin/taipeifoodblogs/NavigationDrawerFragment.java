/*
 * Drives a navigation drawer built on a StickyListHeadersListView and a ResourceCache adapter. The
 * host activity must implement NavigationDrawerCallbacks and call setUp once its layout exists;
 * after that, item taps go through selectItemDelayed, which closes the drawer and, after a delay,
 * reports the chosen item to the host according to its type. The selected position survives
 * recreation through the saved state, and a preference flag makes the drawer open by itself only
 * on a first launch that is not a restore.
 */
package com.quatelin.taipeifoodblogs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quatelin.models.LinkTabModel;
import com.quatelin.models.UserInfoModel;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {
	private DrawerLayout drawerLayout;
	private View drawerView;
	private NavigationDrawerCallbacks callbacks;
	/**
	 * Created in onCreate and asked for drawer items by position when a selection is dispatched.
	 */
	private ResourceCache adapter;
	private StickyListHeadersListView listView;

	/**
	 * Last position passed to selectItemDelayed; saved in onSaveInstanceState and read back in
	 * onCreate.
	 */
	private int selectedPosition = 0;
	/**
	 * True when created from saved state; it suppresses the first-run auto-open in setUp.
	 */
	private boolean restored;
	/**
	 * Mirrors the "navigation_drawer_learned" preference.
	 */
	private boolean drawerLearned;
	/**
	 * Created in setUp; onConfigurationChanged and onOptionsItemSelected use it, so setUp has to
	 * run before either.
	 */
	private ActionBarDrawerToggle drawerToggle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// read from cached/persisted state
		drawerLearned = AppPreferences.get().getBoolean("navigation_drawer_learned", false);
		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState
				.getInt("selected_navigation_drawer_position");
			restored = true;
			

		}
		// Built here so it already exists when onCreateView attaches it to the list.
		adapter = new ResourceCache(getActivity());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets this fragment receive onOptionsItemSelected, where the drawer toggle handles the
		// home button.
		setHasOptionsMenu(true);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		listView = (StickyListHeadersListView) inflater.inflate(
			R.layout.fragment_navigation_drawer, container, false);

		listView.setVerticalScrollBarEnabled(false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
				AdapterView<?> parent, View view, int position,
				long id
			) {
				selectItem(position);
			}
		});
		
		listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {

			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
				// When a "fb_name_key" value is stored, the header opens ProfileActivity with the
				// stored "server_user_id" and that name; otherwise the host handles the click.
				SharedPreferences prefs = AppPreferences.get();
				if (prefs.getString("fb_name_key", null) != null) {
					Intent intent = new Intent(getActivity(), ProfileActivity.class);
					intent.putExtra("profile_target_user_id", prefs.getString("server_user_id", ""));
					intent.putExtra("profile_target_user_name", prefs.getString("fb_name_key", ""));
					startActivity(intent);
				} else {
					callbacks.onProfileHeaderClicked();
				}
				
			}
			
		});
		
		listView.setAdapter(adapter);

		return listView;
	}

	public boolean isDrawerOpen() {
		// False until setUp has supplied the DrawerLayout.
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer
	 * interactions.
	 *
	 * @param fragmentId   The android:id of this fragment in its activity's layout.
	 * @param drawerLayout The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// Looks the drawer up in the activity's layout, so this must run after the activity has
		// set its content view.
		drawerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		ActionBar actionBar = getActionBarCompat();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		drawerToggle = new ActionBarDrawerToggle(
			getActivity(),                    /* host Activity */
			this.drawerLayout,                    /* DrawerLayout object */
			R.string.drawer_open,             /* "open drawer" description for accessibility */
			R.string.drawer_close             /* "close drawer" description for accessibility */
		) {
			
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// The drawer can finish animating after the fragment is detached, when getActivity
				// returns null; the isAdded check avoids touching the activity then.
				if (!isAdded()) {
					return;
				}

				getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}

				getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}
		};


		// If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
		if (!drawerLearned && !restored) {
			// The flag is saved at once, so the drawer opens by itself at most once while the
			// preference is kept.
			this.drawerLayout.openDrawer(drawerView);
			drawerLearned = true;

			AppPreferences.get()
				.edit()
				.putBoolean("navigation_drawer_learned", true)
				.apply();
		}

		// Defer code dependent on restoration of previous instance state.
		this.drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});
		// Routes drawer open and close events to the toggle so the home indicator follows the
		// drawer state.
		this.drawerLayout.setDrawerListener(drawerToggle);
	}
	
	public void updateBadge(String category_url, int count) {
		this.adapter.setBadgeCount(category_url, count);
	}

	public void selectItem(int position) {
		selectItemAndClose(position, true);
	}
	
	/**
	 * Uses a fixed 250 ms delay before the host is told.
	 */
	public void selectItemAndClose( int position, boolean close ) {
		selectItemDelayed(position, close, 250);
	}

	private final Handler handler = new Handler();
	/**
	 * Pending selections are dropped first, so only the last call within the delay reaches the
	 * host. Example: taps on positions 2 and then 5 within 250 ms report only 5. The runnable
	 * reads selectedPosition when it runs, and the drawer starts closing right away while the
	 * report waits.
	 */
	public void selectItemDelayed( int position, boolean close, int duration ) {
		handler.removeCallbacksAndMessages(null);
		
		selectedPosition = position;
		
		// Without an attached host the position is still stored, but nothing is reported.
		if (callbacks != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Skipped if the fragment lost its activity during the delay.
					if (getActivity() != null) {
						// LINK_TAB items report their link tab, SHORT_USER_LIST items their user
						// info, and every other type its URL.
						switch (adapter.getDrawerItem(selectedPosition).getType()) {
						case LINK_TAB:
							callbacks.onLinkTabSelected(
								adapter.getDrawerItem(selectedPosition).getType(),
								adapter.getDrawerItem(selectedPosition).getLinkTab());
							break;
						case SHORT_USER_LIST:
							callbacks.onUserInfoSelected(
								adapter.getDrawerItem(selectedPosition).getType(),
								adapter.getDrawerItem(selectedPosition).getUserInfo());
							break;
						default:
							callbacks.onSectionSelected(
								adapter.getDrawerItem(selectedPosition).getType(),
								adapter.getDrawerItem(selectedPosition).getUrl());
							break;
						}
					}
				}
			}, duration);
		}

		if (close && drawerLayout != null) {
			drawerLayout.closeDrawer(drawerView);
		}
	}

	public void closeDrawer() {
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(drawerView);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the callbacks fails here at attach time, with a clear
		// message, instead of at its first selection.
		try {
			callbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach; selectItemDelayed checks for null before posting a report.
		callbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selected_navigation_drawer_position", selectedPosition);
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		drawerToggle.onConfigurationChanged(newConfig);
	}
	

	/*
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called after the selection delay for LINK_TAB items.
		 */
		public void onLinkTabSelected(ResourceCache.ItemType type, LinkTabModel linkTabObj);

		/**
		 * Called after the selection delay for SHORT_USER_LIST items.
		 */
		public void onUserInfoSelected(ResourceCache.ItemType type, UserInfoModel userInfoObj);

		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		public void onSectionSelected(ResourceCache.ItemType type, String url);

		/**
		 * Called when the list header is tapped while no "fb_name_key" value is stored.
		 */
		public void onProfileHeaderClicked();

	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The toggle consumes the home button press to open or close the drawer; other items get
	    // the default handling.
	    return drawerToggle.onOptionsItemSelected(item) 
	    	? true
	    	: super.onOptionsItemSelected(item);
	}
	

	private ActionBar getActionBarCompat() {
		// The host activity must be an AppCompatActivity, or this cast throws.
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * When no "server_user_id" is stored and the adapter has no extra items yet, adds them once
	 * and then redraws; does nothing before onCreateView has created the list.
	 */
	public void refreshItems() {
		if (listView != null) {
			if (AppPreferences.get().getString("server_user_id", null) == null
				&& adapter.getExtraItemCount() == 0
			) {
				adapter.addExtraItems();
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	
	public int getSelectedItemPosition() {
		// Reports the adapter's own selected position, not the selectedPosition field, and -1 only
		// while no adapter exists.
		return adapter == null ? -1 : adapter.getSelectedPosition();
	}
	
}
