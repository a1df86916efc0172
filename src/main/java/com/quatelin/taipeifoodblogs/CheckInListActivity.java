/*
 * Shows a restaurant's check-in entries in a paged vertical list and lets a logged-in user add a
 * new one. The restaurant and blog id come in as intent extras. They set the toolbar title,
 * configure the BlogListAdapter in LIST mode, and are forwarded to CheckInEditActivity. When the
 * last row becomes fully visible, the adapter is asked for another page; the loadingMore flag
 * blocks repeat requests until a load callback clears it. A successful return from the edit screen
 * reloads the list from the start.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatelin.framework.ToastUtils;
import com.quatelin.models.RestaurantModel;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

public class CheckInListActivity extends BaseActivity implements BlogListAdapter.LoadListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BlogListAdapter adapter;
    private RestaurantModel restaurant;
    private ProgressBar progressBar;
    /**
     * Forwarded unchanged to the adapter and to the edit screen; getStringExtra gives null when
     * the extra is absent.
     */
    private String blogId;
    /**
     * Set when a page request is sent and cleared only in onLoadComplete or onLoadFailed, so at
     * most one next-page request from this screen is in flight at a time.
     */
    private boolean loadingMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_in_list);

        // This extra is required, since restaurant.name is read unconditionally for the title a
        // few lines below.
        restaurant = getIntent().getParcelableExtra("restaurant");
        blogId = getIntent().getStringExtra("blog_id");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(restaurant.name);

        progressBar = (ProgressBar) findViewById(R.id.load_more_progressbar);

        recyclerView = (RecyclerView) findViewById(R.id.check_in_list);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BlogListAdapter(BlogListAdapter.Mode.LIST, this, this, restaurant, null, blogId);
        recyclerView.setAdapter(adapter);
        // onScrolled fires on every scroll step, so this test can match many times in a row while
        // the last row stays visible; loadNextPage's flag absorbs the repeats. Example: with 20
        // items the request starts once position 19 is completely visible.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // load the next page once the last item is fully visible
                if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadNextPage();
                }
            }
        });

        // Loads the first page; progress and completion arrive through the LoadListener callbacks
        // further down.
        adapter.refresh();
    }

    private void loadNextPage() {
        // Extra triggers are ignored while a page is still being fetched.
        if (!loadingMore) {
            loadingMore = true;
            adapter.loadMore();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_check_in_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_checkin:
                // Having a stored fb_id_key value is what counts as logged in here; without it the
                // user gets a toast and the login dialog, and the edit screen is not opened.
                SharedPreferences pref = SpHelper.getDefaultSp();
                String fbId = pref.getString("fb_id_key", null);
                if (fbId == null) {
                    ToastUtils.showToast(getApplicationContext(), getApplicationContext().getString(R.string.check_in_need_login));
                    FbLoginDialogFragment dialog = new FbLoginDialogFragment();
                    dialog.show(getSupportFragmentManager(), "FbLoginDialogFragment");
                    // In the not-logged-in case the menu result comes from the superclass instead
                    // of the default true.
                    result = super.onOptionsItemSelected(item);
                    break;
                }

                Intent intent = new Intent(this, CheckInEditActivity.class);
                intent.putExtra("restaurant", restaurant);
                intent.putExtra("blog_id", blogId);
                // Request code 4322 is matched in onActivityResult to reload the list after the
                // edit screen returns.
                startActivityForResult(intent, 4322);

                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onRefreshStarted() {

    }

    @Override
    public void onRefreshFinished() {

    }

    @Override
    public void onLoadStarted() {
        // The progress bar is shown while a load runs and hidden again by both the complete and
        // failed callbacks.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadComplete() {
        // Clearing the flag lets the next scroll to the end request another page.
        loadingMore = false;
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadMoreStarted() {

    }

    @Override
    public void onLoadFailed() {
        // Clearing the flag on failure as well means a failed page can be requested again by
        // scrolling to the end once more.
        loadingMore = false;
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the edit screen's request code combined with RESULT_OK reloads; a cancelled edit
        // leaves the list as it is.
        if (requestCode == 4322 && resultCode == RESULT_OK) {
            adapter.refresh();
        }
    }
}
