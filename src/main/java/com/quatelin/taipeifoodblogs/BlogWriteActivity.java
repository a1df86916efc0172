/*
 * Hosts blog writing. onCreate places a BlogEditFragment tagged "BLOG_EDIT_FRAGMENT" in the
 * container. The Up and Back handlers look up that fragment and any fragment tagged "PREVIEW_BLOG"
 * to decide whether to close the preview, let the editor handle the key, or fall back to the
 * default behaviour. onStart and onStop open and close the Flurry and Google Analytics sessions as
 * a pair.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

public class BlogWriteActivity extends AppCompatActivity
        implements BlogEditFragment.BlogEditListener, BlogPreviewFragment.BlogPreviewListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.color.color26);

        setContentView(R.layout.activity_blog_write);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, BlogEditFragment.newInstance(), "BLOG_EDIT_FRAGMENT")
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only closes a visible preview by popping the back stack; otherwise false is returned
        // so the default Up handling runs.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Fragment previewBlogFragment = getSupportFragmentManager().findFragmentByTag("PREVIEW_BLOG");
                // Respond to the action bar's Up/Home button
                if (previewBlogFragment != null && previewBlogFragment.isVisible()) {
                    getSupportFragmentManager().popBackStackImmediate();
                } else {
                    handled = false;
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The editor gets the first chance at Back only when it is visible, its user-visible hint
        // is set and no preview fragment exists. If its handleBackPressed returns false, or any of
        // those conditions fails, the default Back runs.
        BlogEditFragment blogEditFragment = (BlogEditFragment) getSupportFragmentManager()
                .findFragmentByTag("BLOG_EDIT_FRAGMENT");
        Fragment previewBlogFragment = getSupportFragmentManager().findFragmentByTag("PREVIEW_BLOG");
        if (blogEditFragment != null && blogEditFragment.isVisible() && blogEditFragment.getUserVisibleHint()
                && previewBlogFragment == null) {
            if (!blogEditFragment.handleBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each session started here is ended in onStop, so the calls must stay paired across the
        // two callbacks.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
