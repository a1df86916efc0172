/*
 * Implemented by a container of pages. Its listener receives each list's scroll values together
 * with the position of the page they came from.
 */
package com.quatelin.taipeifoodblogs;

import android.widget.AbsListView;

/**
 * Pages that tell a listener how their lists scroll, so that a header above them can follow.
 */
public interface PageScrollSource {
    void setListener(PageScrollListener listener);

    interface PageScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
    }
}
