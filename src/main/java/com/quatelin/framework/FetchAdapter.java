/*
 * Adds nothing to DataFetcher: subclasses implement the same createCall and getRows and get the
 * same paging and events.
 */
package com.quatelin.framework;

import android.content.Context;

/**
 * A list adapter whose rows the server gives page by page: the same as DataFetcher.
 */
public abstract class FetchAdapter<R, T> extends DataFetcher<R, T> {
    protected FetchAdapter(Context context) {
        super(context);
    }
}
