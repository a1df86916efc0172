/*
 * Hosts the user's favorites screen as a ViewPager whose pages come from the inner TabAdapter.
 * Only the collection-list page is paged in, and it is built for the stored server_user_id. A
 * favorite-blog page is defined, but getCount limits the pager to the first position. A result
 * with request code 5890 and RESULT_OK becomes a local collect_action broadcast for any receiver
 * registered for it. The fragment listener callbacks here either have empty bodies or return
 * false.
 */
package com.quatelin.taipeifoodblogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.quatelin.framework.DataFetcher.FetchEvent;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

public class FavoriteActivity extends BaseActivity implements
    BlogListFragment.OnBlogListActionListener, FavoriteListFragment.FavoriteListListener {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabAdapter pagerAdapter;
    /**
     * Passed to FavoriteListFragment when the first page is built; it is null when no server id is
     * stored.
     */
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite);
        getWindow().setBackgroundDrawableResource(R.color.color29);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        pagerAdapter = new TabAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.tab_pager);
        viewPager.setAdapter(pagerAdapter);

        userId = SpHelper.getDefaultSp().getString("server_user_id", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onListCleared() {

    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    @Override
    public void onDataEvent(FetchEvent event, Object data) {

    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // Request code 5890 with RESULT_OK is the only result that triggers the broadcast; the
        // application instance is used for the broadcast manager.
        if (requestCode == 5890 && responseCode == Activity.RESULT_OK) {
            Intent newIntent = new Intent("collect_action");
            LocalBroadcastManager.getInstance(CustomApplication.getInstance()).sendBroadcast(newIntent);
        }
    }

    /**
     * FragmentPagerAdapter keeps the created fragments in the FragmentManager and calls getItem
     * only for positions that have no fragment yet.
     */
    public class TabAdapter extends FragmentPagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Stays null for any position other than 0 or 1.
            BaseFragment fragment = null;

            switch (i) {
                case 0:
                    // collection list
                    fragment = FavoriteListFragment.newInstance(-1, userId);
                    break;
                case 1:
                    // favorite blog list
                    fragment = BlogListFragment.newInstance(9, -1);
                    break;
            }

            return fragment;
        }

        /**
         * The pager asks getItem and getPageTitle only for positions below this count, so only
         * position 0 is ever built.
         */
        @Override
        public int getCount() {
            // only the first tab is shown
            return 1;
        }

        public String getTabTitle(int position) {
            // Positions other than 0 and 1 get an empty title.
            String result = "";

            switch (position) {
                case 0:
                    result = getString(R.string.favorite_tab_collection);
                    break;
                case 1:
                    result = getString(R.string.favorite_tab_favorite);
                    break;
            }

            return result;
        }
    }
}
