/*
 * Shows the user's browse history by placing a BlogListFragment of type TYPE_BROWSE_HISTORY in the
 * container, with the Up button enabled. It opens and closes Flurry and Google Analytics sessions
 * in onStart and onStop.
 */
package com.quatelin.taipeifoodblogs;

import android.os.Bundle;

import com.quatelin.framework.DataFetcher.FetchEvent;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

public class BrowseHistoryActivity extends BaseActivity
        implements BlogListFragment.OnBlogListActionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_history);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, BlogListFragment.newInstance(BlogListFragment.TYPE_BROWSE_HISTORY, -1))
                .commit();
    }

    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    /**
     * The list and fetch callbacks required by the listener interfaces are left empty, so list
     * updates and fetch events cause no action in this screen.
     */
    @Override
    public void onListUpdated() {

    }

    @Override
    public boolean isListEmbedded() {
        return false;
    }

    @Override
    public void onFetchEvent(FetchEvent event, Object data) {

    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        // Start analytics session
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
