/*
 * Shows the blog posts of one collection and lets the collection's owner rename it, delete it or
 * reset its cover. The posts appear either as a list fragment or as a map fragment added on top of
 * the list. The collection and its owner id come in as intent extras. viewMode records which view
 * is up and drives onPrepareOptionsMenu, and every switch back to the list pops the map off the
 * back stack and invalidates the menu. Sort choices are stored in shared preferences under
 * my_favorite_sort_method and announced with a local refresh_blog_list broadcast. A one-time
 * tooltip over the sort button appears after a remote fetch returns more than two posts, and each
 * server edit made through Retrofit sets RESULT_OK when it succeeds.
 */
package com.quatelin.taipeifoodblogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import com.quatelin.framework.DataFetcher.FetchEvent;
import com.quatelin.framework.ToastUtils;
import com.quatelin.models.ApiModels;
import com.quatelin.models.BlogPostModel;
import com.quatelin.models.CollectionModel;
import com.quatelin.models.SearchPlaceModel;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class CollectionBlogListActivity extends BaseActivity implements
    MapListFragment.OnMapListActionListener, BlogListFragment.OnBlogListActionListener {

    private Toolbar toolbar;
    /**
     * Holds the list placed in R.id.container; its adapter's posts are what the map view is built
     * from.
     */
    public BlogListFragment blogListFragment;
    /**
     * Kept in step with the back stack: it is set to 1 only after the map fragment is added, and
     * reset to 0 wherever that fragment is popped.
     */
    public int viewMode = 0; // 0: list; 1: map
    private CollectionModel collection;
    private String userId;
    /**
     * Non-null only while the sort tooltip is on screen; it is cleaned up and nulled when the menu
     * is re-prepared or the sort item is tapped.
     */
    public TourGuide sortTip;
    /**
     * Loaded in onCreate as the negation of the stored "already seen" flag, so with no stored
     * value the tip is due.
     */
    private boolean showSortTip;
    /**
     * Computed from user_know_favorite_map_tip; tapping the map item writes that flag as true.
     */
    private boolean showMapTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collection_blog_list);
        getWindow().setBackgroundDrawableResource(R.color.color29);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // getExtras() and the collection_object parcel must both be present; collection.id and
        // collection.title are read right below.
        collection = getIntent().getExtras().getParcelable("collection_object");
        // Compared with the stored server_user_id in onCreateOptionsMenu to decide whether the
        // viewer owns this collection.
        userId = getIntent().getExtras().getString("user_id", null);

        // The same type is passed to MapListFragment.newInstance, so the list and the map are built
        // for the same collection source.
        blogListFragment = BlogListFragment.newInstance(BlogListFragment.TYPE_COLLECTION, -1, collection.id);
        getSupportActionBar().setTitle(collection.title);
        // The list is placed without a back stack entry, so the only entry popBackStack removes in
        // this screen is the map pushed by action_map.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, blogListFragment).commit();

        SharedPreferences pref = SpHelper.getDefaultSp();
        // Both tips are due unless their flags were already stored as true on an earlier run.
        showSortTip = !pref.getBoolean("user_know_favorite_sort_tip", false);
        showMapTip = !pref.getBoolean("user_know_favorite_map_tip", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_collection_blog_list, menu);

        // Ownership test: anyone whose stored server id differs from userId, including a viewer
        // with no stored id (default ""), loses action_menu.
        String serverUserId = SpHelper.getDefaultSp().getString("server_user_id", "");
        if (!userId.equals(serverUserId)) {
            menu.findItem(R.id.action_menu).setVisible(false);
        } else {
            // owner
            if (collection.type < 4) {
                // types below 4 cannot be renamed or deleted
                menu.findItem(R.id.action_set_title).setVisible(false);
                menu.findItem(R.id.action_delete).setVisible(false);
            }
        }

        return true;
    }

    private void showSortTipIfNeeded() {
        // The boolean from scheduleSortTip is not needed here.
        scheduleSortTip();
    }

    /**
     * Posts the tooltip 200 ms later rather than showing it immediately; returns true when the
     * post was made, not when the tip was actually shown.
     */
    private boolean scheduleSortTip() {
        boolean success = false;
        if (showSortTip) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity may have been left during the 200 ms delay.
                    if (!isAttached) return;

                    View decor = getWindow().getDecorView();
                    View content = decor.findViewById(android.R.id.content);
                    // The sort item is looked up as a view under the content root; if it isn't
                    // found nothing is shown and showSortTip stays true, so a later successful
                    // fetch can try again.
                    View target = content.findViewById(R.id.action_sort);
                    if (target != null) {
                        ToolTip tipStyle = new ToolTip().setTitle(null).setGravity(Gravity.BOTTOM)
                            .setBackgroundColor(getResources().getColor(R.color.color1))
                            .setDescription(getString(R.string.favorite_change_sort_tip));

                        sortTip = TourGuide.init(CollectionBlogListActivity.this)
                            .with(TourGuide.Technique.Click)
                            .motionType(TourGuide.MotionType.ClickOnly)
                            .setPointer(new Pointer())
                            .setToolTip(tipStyle)
                            .setOverlay(new Overlay().setBackgroundColor(0xB3000000))
                            .playOn(target);

                        // The tip is marked as seen only after it is actually displayed, which
                        // keeps the preference and the field in agreement.
                        SharedPreferences pref = SpHelper.getDefaultSp();
                        pref.edit().putBoolean("user_know_favorite_sort_tip", true).apply();
                        showSortTip = false;
                    }
                }
            }, 200);
            success = true;
        }

        return success;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Any re-preparation of the menu dismisses a visible sort tooltip before the items are
        // toggled.
        if (sortTip != null) {
            sortTip.cleanUp();
            sortTip = null;
        }

        // Exactly one of the two toggle items is visible: the one that switches to the other view.
        if (viewMode == 1) {
            // map mode
            menu.findItem(R.id.action_list).setVisible(true);
            menu.findItem(R.id.action_map).setVisible(false);
        } else {
            // list mode
            menu.findItem(R.id.action_list).setVisible(false);
            menu.findItem(R.id.action_map).setVisible(true);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // The map is found by the tag it was added with in the action_map branch.
        Fragment mapFragment = getSupportFragmentManager().findFragmentByTag("MapListFragment");

        // Back from the map returns to the list instead of closing the activity; the menu is
        // rebuilt so the map item reappears.
        if (mapFragment != null && mapFragment.isVisible()) {
            getSupportFragmentManager().popBackStack();
            viewMode = 0;
            supportInvalidateOptionsMenu();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:

                // Up behaves exactly like back: it leaves the map first and finishes only from the
                // list.
                Fragment mapFragment = getSupportFragmentManager().findFragmentByTag("MapListFragment");
                if (mapFragment != null && mapFragment.isVisible()) {
                    getSupportFragmentManager().popBackStack();
                    viewMode = 0;
                    supportInvalidateOptionsMenu();
                } else {
                    finish();
                }

                break;
            case R.id.action_map:
                SharedPreferences pref = SpHelper.getDefaultSp();
                // Tapping the map item records the map tip as seen, even when no map ends up being
                // opened.
                pref.edit().putBoolean("user_know_favorite_map_tip", true).apply();

                Fragment fragment = getSupportFragmentManager().findFragmentByTag("MapListFragment");
                // If the map is already showing there is nothing more to do.
                if (fragment != null && fragment.isVisible()) {
                    break;
                }

                ArrayList<BlogPostModel> blogs = null;
                // Any exception while reading the posts leaves blogs null, which the check below
                // treats the same as an empty list.
                try {
                    blogs = blogListFragment.getAdapter().getBlogs();
                } catch (Exception e) {
                }
                // The map opens only with at least one post; it is added over the list, which
                // stays underneath, and pushed on the back stack so a single pop restores the
                // list.
                if (blogs != null && blogs.size() > 0) {
                    getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, MapListFragment.newInstance(BlogListFragment.TYPE_COLLECTION, collection.id, blogs), "MapListFragment")
                        .addToBackStack("MapListFragment").commit();
                    viewMode = 1;
                    supportInvalidateOptionsMenu();
                }
                break;
            case R.id.action_list:
                // Pops the map entry pushed by action_map and switches the menu back to list mode.
                getSupportFragmentManager().popBackStack();
                viewMode = 0;
                supportInvalidateOptionsMenu();
                break;

            // Opening the sort menu dismisses the tooltip and records it as seen, so it is not
            // scheduled again.
            case R.id.action_sort: {
                if (sortTip != null) {
                    sortTip.cleanUp();
                    sortTip = null;
                }
                SharedPreferences pref2 = SpHelper.getDefaultSp();
                pref2.edit().putBoolean("user_know_favorite_sort_tip", true).apply();
                showSortTip = false;
                break;
            }
            case R.id.sort_by_add_order: {
                SharedPreferences pref2 = SpHelper.getDefaultSp();

                // In this key 0 means add order and 1 means distance; the broadcast is sent only
                // when the choice changes, so picking the current sort again does not reload
                // anything.
                int sortMethod = pref2.getInt("my_favorite_sort_method", 0);
                if (sortMethod != 0) {
                    sortMethod = pref2.getInt("my_favorite_sort_method", 0);
                    SharedPreferences.Editor editor = pref2.edit();
                    editor.putInt("my_favorite_sort_method", 0);
                    editor.apply();

                    // A local broadcast, delivered only inside this app, to receivers registered
                    // for refresh_blog_list.
                    Intent intent = new Intent("refresh_blog_list");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
                break;
            }

            case R.id.sort_by_distance: {
                SharedPreferences pref2 = SpHelper.getDefaultSp();

                int sortMethod = pref2.getInt("my_favorite_sort_method", 0);
                // Example: a stored 0 is overwritten with 1 and a broadcast goes out; a stored 1
                // leaves everything unchanged.
                if (sortMethod != 1) {
                    SharedPreferences.Editor editor = pref2.edit();
                    editor.putInt("my_favorite_sort_method", 1);
                    editor.apply();

                    Intent intent = new Intent("refresh_blog_list");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
                break;
            }

            case R.id.action_reset_cover: {
                showResetCoverDialog();

                break;
            }

            case R.id.action_set_title: {
                // Types 1 to 3 are refused here, while onCreateOptionsMenu hides this item for
                // every type below 4.
                if (collection.type > 0 && collection.type < 4) {
                    break;
                }
                showEditTitleDialog();

                break;
            }

            case R.id.action_delete: {
                // The same type range as for renaming is refused before the delete dialog opens.
                if (collection.type > 0 && collection.type < 4) {
                    break;
                }
                showDeleteDialog();

                break;
            }

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void showEditTitleDialog() {
        // The inflater comes from a context wrapped in CustomActionBarTheme, so the dialog's views
        // are styled by that theme.
        LayoutInflater inflater = (LayoutInflater) new ContextThemeWrapper(this, R.style.CustomActionBarTheme).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.collection_add_new_dialog, null);
        // The shared add-collection layout has a description field, but renaming only needs the
        // name.
        dialogView.findViewById(R.id.collection_new_description).setVisibility(View.GONE);

        final EditText nameText = (EditText) dialogView.findViewById(R.id.collection_new_name);
        // Prefilled so the user edits the current title rather than typing it from scratch.
        nameText.setText(collection.title);

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this)
            .title(R.string.collection_edit_name)
            .titleColor(getResources().getColor(R.color.black))
            .theme(Theme.LIGHT)
            .positiveText(R.string.action_yes)
            .negativeText(R.string.action_cancel)
            .positiveColor(getResources().getColor(R.color.color1))
            .negativeColor(getResources().getColor(R.color.color4))
            .customView(dialogView, false)
            .callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    String newTitle = ((EditText) dialogView.findViewById(R.id.collection_new_name)).getText().toString();
                    // An empty name closes the dialog without sending any request.
                    if (newTitle == null || newTitle.isEmpty()) {
                        return;
                    }

                    Map<String, String> params = new HashMap<>();
                    // Only the title is sent in the update parameters.
                    params.put("title", newTitle);

                    Call<ApiModels.CollectionResponse> call =
                        RetrofitHelper.getService().updateCollection(collection.id, params);

                    call.enqueue(new Callback<ApiModels.CollectionResponse>() {

                        @Override
                        public void onResponse(Call<ApiModels.CollectionResponse> call, Response<ApiModels.CollectionResponse> response) {
                            ApiModels.CollectionResponse result = response.body();

                            if (result != null && result.success) {
                                // The response may arrive after the activity has gone away.
                                if (!isAttached) return;
                                // The title that is shown and stored is the one the server
                                // returns, not the text typed into the dialog.
                                CollectionBlogListActivity.this.getSupportActionBar().setTitle(result.response.title);
                                collection.title = result.response.title;

                                // Marks the activity's result as OK for the screen that started
                                // it.
                                setResult(Activity.RESULT_OK);
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiModels.CollectionResponse> call, Throwable t) {
                        }
                    });
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                }
            });

        dialogBuilder.show();
    }

    private void showDeleteDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this)
            .title(R.string.action_delete_collection)
            .titleColor(getResources().getColor(R.color.black))
            .theme(Theme.LIGHT)
            .positiveText(R.string.collection_delete_btn)
            .negativeText(R.string.action_cancel)
            .positiveColor(Color.RED)
            .negativeColor(getResources().getColor(R.color.color4))
            .content(R.string.collection_delete_warn)
            .callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    // The delete request is sent only after the user confirms in this dialog.
                    Call<ApiModels.ServerResponse> call =
                        RetrofitHelper.getService().deleteCollection(collection.id);

                    call.enqueue(new Callback<ApiModels.ServerResponse>() {
                        @Override
                        public void onResponse(Call<ApiModels.ServerResponse> call, Response<ApiModels.ServerResponse> response) {
                            ApiModels.ServerResponse result = response.body();

                            if (result != null && result.success) {
                                if (!isAttached) return;
                                // The toast is built on the application instance because this
                                // activity finishes on the next lines; collection_delete_success
                                // is a format string that takes the title.
                                ToastUtils.showToast(CustomApplication.getInstance(),
                                    String.format(getString(R.string.collection_delete_success), collection.title));
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiModels.ServerResponse> call, Throwable t) {
                        }
                    });
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                }
            });

        dialogBuilder.show();
    }

    private void showResetCoverDialog() {
        new MaterialDialog.Builder(this)
            .title(R.string.action_reset_cover)
            .titleColor(getResources().getColor(R.color.black))
            .theme(Theme.LIGHT)
            .positiveText(R.string.action_yes)
            .negativeText(R.string.action_cancel)
            .positiveColor(getResources().getColor(R.color.color1))
            .negativeColor(getResources().getColor(R.color.color4))
            .content(R.string.collection_reset_cover_message)
            .callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    Map<String, String> params = new HashMap<>();
                    // An empty cover_url is the value sent for a cover reset.
                    params.put("cover_url", "");

                    Call<ApiModels.CollectionResponse> call =
                        RetrofitHelper.getService().updateCollection(collection.id, params);

                    call.enqueue(new Callback<ApiModels.CollectionResponse>() {

                        @Override
                        public void onResponse(Call<ApiModels.CollectionResponse> call, Response<ApiModels.CollectionResponse> response) {
                            ApiModels.CollectionResponse result = response.body();

                            // Unsuccessful responses and network failures produce no message and
                            // leave the result unset.
                            if (result != null && result.success) {
                                if (!isAttached) return;
                                ToastUtils.showToast(CustomApplication.getInstance(), getString(R.string.collection_reset_cover_success));
                                setResult(Activity.RESULT_OK);
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiModels.CollectionResponse> call, Throwable t) {
                        }
                    });
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                }
            }).show();

    }

    @Override
    public boolean isRefreshing() {
        // Always reports false.
        return false;
    }

    @Override
    public void onDataEvent(FetchEvent event, Object data) {
        switch (event) {
            case FETCH_REMOTE_SUCCESS: {
                // For FETCH_REMOTE_SUCCESS the data is treated as a List: 3 posts schedule the
                // tip, while 2 or fewer do not. All other events are ignored.
                if (data != null && ((List) data).size() > 2) {
                    showSortTipIfNeeded();
                }
                break;
            }
        }
    }

    /**
     * This and the following callbacks have empty bodies, so their events have no effect on this
     * screen.
     */
    @Override
    public void onSearchStarted() {
    }

    @Override
    public void onSearchCleared() {
    }

    @Override
    public void onPlaceSelected(SearchPlaceModel result) {
    }

    @Override
    public void onQueryChanged(String query) {
    }

    @Override
    public void onItemCountChanged(int count) {
    }
}
