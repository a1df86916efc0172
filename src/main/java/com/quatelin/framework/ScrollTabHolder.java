/*
 * Declares two callbacks only; what adjustScroll's lock does is left to each implementation.
 */
package com.quatelin.framework;

import android.widget.AbsListView;

/**
 * A page under a shared header: the host tells it where the header stands (adjustScroll), and it
 * reports its list's scroll with its page position.
 */
public interface ScrollTabHolder {
    void adjustScroll(int scrollHeight, boolean lock);

    /**
     * The first four arguments match AbsListView.OnScrollListener.onScroll; pagePosition is added
     * to tell the pages apart.
     */
    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
