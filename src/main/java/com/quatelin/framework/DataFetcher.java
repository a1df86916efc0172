/*
 * Subclasses give a call for each page and turn each answer into rows. load keeps at most one call
 * in flight, appends each page to rows and counts the pages, while fetch, fetchMore, reset and
 * refresh decide when load runs. getCount and getItem read the same rows, so the list redraws from
 * notifyDataSetChanged after each change.
 */
package com.quatelin.framework;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A list adapter whose rows the server gives page by page. Each load tells the listener
 * FETCH_PREPARE, then FETCH_REMOTE_SUCCESS with the new rows or FETCH_FAILED, then FETCH_FINISHED. A page
 * shorter than PAGE_SIZE is the last one.
 */
public abstract class DataFetcher<R, T> extends BaseAdapter {
    /**
     * Exactly 20 rows leaves the list open, so one more request that comes back empty is needed
     * before fetchMore stops.
     */
    public static final int PAGE_SIZE = 20;

    public enum FetchEvent {
        FETCH_PREPARE, FETCH_REMOTE_SUCCESS, FETCH_FAILED, FETCH_FINISHED
    }

    public interface FetchListener {
        void onFetchEvent(FetchEvent event, Object data);
    }

    protected final Context context;
    private final List<T> rows = new ArrayList<>();
    private FetchListener fetchListener;
    /**
     * Non-null only while a page request is in flight; load returns early while it is set.
     */
    private Call<R> call;
    private int loadedPages;
    private boolean complete;

    protected DataFetcher(Context context) {
        this.context = context;
    }

    /** The call for one page, counted from 1; null when the rows are on the device. */
    protected abstract Call<R> createCall(int page);

    /** The rows kept on the device, when createCall gives no call. */
    protected List<T> getLocalRows() {
        return null;
    }

    /** The rows of an answer, or null when it tells of a failure. */
    protected abstract List<T> getRows(R body);

    public void setFetchListener(FetchListener listener) {
        fetchListener = listener;
    }

    /** Loads the first page unless rows are loaded or loading. */
    public void fetch() {
        if (rows.isEmpty()) {
            load();
        }
    }

    /** Loads the next page unless the last one is in. */
    public void fetchMore() {
        if (!complete) {
            load();
        }
    }

    /** Drops the rows and any load under way; the next fetch starts from the first page. */
    public void reset() {
        // Cancelling makes Retrofit call onFailure, which sees isCanceled and returns, so the
        // dropped request can't add rows or send events.
        if (call != null) {
            call.cancel();
            call = null;
        }
        rows.clear();
        loadedPages = 0;
        complete = false;
        notifyDataSetChanged();
    }

    /** Loads the first page again in place of the rows shown. */
    public void refresh() {
        reset();
        load();
    }

    private void load() {
        if (call != null) {
            return;
        }
        notifyListener(FetchEvent.FETCH_PREPARE, null);
        // Pages count from 1: after two loaded pages this asks for page 3.
        final Call<R> pageCall = createCall(loadedPages + 1);
        // Rows on the device come in one go, so the list is complete at once and no
        // FETCH_REMOTE_SUCCESS is sent.
        if (pageCall == null) {
            rows.addAll(getLocalRows());
            complete = true;
            notifyDataSetChanged();
            notifyListener(FetchEvent.FETCH_FINISHED, null);
            return;
        }
        call = pageCall;
        pageCall.enqueue(new Callback<R>() {
            @Override
            public void onResponse(Call<R> c, Response<R> response) {
                // getRows is only given a non-null body. A missing body or null rows take the
                // failure path with a null throwable.
                List<T> page = response.body() == null ? null : getRows(response.body());
                if (page == null) {
                    onFailure(c, null);
                    return;
                }
                // The call is cleared before the listener hears anything, so a fetchMore from
                // inside the events can start the next page.
                call = null;
                loadedPages++;
                // 20 rows keep paging open; 7 rows mark the list complete.
                complete = page.size() < PAGE_SIZE;
                rows.addAll(page);
                notifyDataSetChanged();
                notifyListener(FetchEvent.FETCH_REMOTE_SUCCESS, page);
                notifyListener(FetchEvent.FETCH_FINISHED, null);
            }

            @Override
            public void onFailure(Call<R> c, Throwable t) {
                if (pageCall.isCanceled()) {
                    return;
                }
                call = null;
                notifyListener(FetchEvent.FETCH_FAILED, t);
                notifyListener(FetchEvent.FETCH_FINISHED, null);
            }
        });
    }

    private void notifyListener(FetchEvent event, Object data) {
        if (fetchListener != null) {
            fetchListener.onFetchEvent(event, data);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public T getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
