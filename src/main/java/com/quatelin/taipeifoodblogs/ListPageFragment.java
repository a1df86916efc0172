/*
 * Gives list pages a shared scroll protocol. setUpList wires the list to the subclass's fetcher
 * and adds a spacer when the page sits under a header. onScroll loads more rows near the bottom
 * and forwards the scroll, with the page position, to the listener. adjustScroll lets the host
 * line the list up with the header after the header has moved. The arguments must be set before
 * any of this, because the page position is read from them.
 */
package com.quatelin.taipeifoodblogs;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Space;

import com.quatelin.framework.DataFetcher;
import com.quatelin.framework.ScrollTabHolder;

/**
 * A list that may be a page under a header (page position 0 or more, -1 when it stands alone):
 * as a page it starts below the header, reports its scroll with its position, and follows the
 * header when the host moves it.
 */
public abstract class ListPageFragment extends BaseFragment implements ScrollTabHolder, AbsListView.OnScrollListener {
    protected static final String ARG_POSITION = "arg_position";
    private PageScrollSource.PageScrollListener scrollListener;
    private ListView listView;

    public void setScrollListener(PageScrollSource.PageScrollListener listener) {
        scrollListener = listener;
    }

    /** The page's rows. */
    protected abstract DataFetcher<?, ?> getLoader();

    protected int getPagePosition() {
        // With no position given the default is -1, which means a standalone list with no spacer.
        return getArguments().getInt(ARG_POSITION, -1);
    }

    /**
     * Sets up the page's list over its rows: a spacer the header's height when it is a page, the
     * next page loaded at the bottom, and the first one now.
     */
    protected void setUpList(ListView list) {
        listView = list;
        if (getPagePosition() >= 0) {
            Space spacer = new Space(getActivity());
            spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.tabs_header_height)));
            list.addHeaderView(spacer, null, false);
        }
        // getLoader is called again at each step, so it is expected to return the same fetcher
        // every time.
        list.setAdapter(getLoader());
        list.setOnScrollListener(this);
        getLoader().fetch();
    }

    @Override
    public void adjustScroll(int scrollHeight, boolean lock) {
        // When the header is fully open (0) and the list is already past the spacer, nothing
        // moves, so the user keeps their place in the list.
        if (listView == null || (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1)) {
            return;
        }
        // Row 1 is the first row after the spacer. Placing it scrollHeight pixels from the top
        // lines the rows up with the header's bottom.
        listView.setSelectionFromTop(1, scrollHeight);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the spacer. For example, 21 rows with 15 first and 6 visible
        // gives 21 >= 21, so the next page is fetched. The count check keeps fetchMore from
        // running before the first page has arrived.
        if (getLoader().getCount() > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            getLoader().fetchMore();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getPagePosition());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
