/*
 * Builds the profile tabs for a ViewPager. getItem creates a BlogListFragment of the user's posts
 * at position 0 when the user is certified, and a FavoriteListFragment otherwise. Each page gets
 * the current PageScrollListener and is recorded in scrollTabHolders by position. setListener must
 * be called before pages are created, because getItem copies the listener only when it builds a
 * page.
 */
package com.quatelin.taipeifoodblogs;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quatelin.framework.ScrollTabHolder;

/**
 * The pages of a user's profile: a certified user's posts, then the user's collections. Each page
 * reports its scroll to the listener and is kept by position as the header's ScrollTabHolder.
 */
public class ProfilePagerAdapter extends FragmentPagerAdapter implements PageScrollSource {
    private final String userId;
    private final boolean certified;
    private final SparseArrayCompat<ScrollTabHolder> scrollTabHolders = new SparseArrayCompat<>();
    /**
     * Read only in getItem, so changing it later doesn't reach pages already built.
     */
    private PageScrollListener listener;

    public ProfilePagerAdapter(FragmentManager fm, String userId, boolean certified) {
        super(fm);
        this.userId = userId;
        this.certified = certified;
    }

    @Override
    public void setListener(PageScrollListener listener) {
        this.listener = listener;
    }

    public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
        return scrollTabHolders;
    }

    /**
     * Example: a certified user has two pages, posts at 0 and favourites at 1; an uncertified user
     * has one, favourites at 0. FragmentPagerAdapter reuses a fragment it already holds without
     * calling getItem again, so a page enters the holder map only when first built.
     */
    @Override
    public Fragment getItem(int position) {
        ListPageFragment page = certified && position == 0
                ? BlogListFragment.newInstance(BlogListFragment.TYPE_USER_POSTS, position, userId)
                : FavoriteListFragment.newInstance(position, userId);
        page.setScrollListener(listener);
        scrollTabHolders.put(position, page);
        return page;
    }

    @Override
    public int getCount() {
        return certified ? 2 : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same rule as getItem, so tab labels and pages line up.
        return CustomApplication.getInstance().getString(certified && position == 0 ? R.string.profile_posts : R.string.profile_favorite);
    }
}
