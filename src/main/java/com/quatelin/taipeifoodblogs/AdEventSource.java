package com.quatelin.taipeifoodblogs;

import android.widget.AbsListView;

/**
 * Pages that tell a listener how their lists scroll, so that a header above them can follow.
 */
public interface AdEventSource {
    void setListener(AdEventListener listener);

    interface AdEventListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
    }
}
