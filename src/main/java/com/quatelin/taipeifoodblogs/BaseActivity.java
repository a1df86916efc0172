/*
 * Subclasses override the boolean hooks to turn on the up arrow or to opt out with their own
 * toolbar; onLogin and onLogout are empty hooks for sign-in and sign-out. onPostCreate and
 * onOptionsItemSelected read those hooks, while the lifecycle overrides keep isActive and
 * isAttached current.
 */
package com.quatelin.taipeifoodblogs;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the older version's screens.
 */
public class BaseActivity extends AppCompatActivity {
    /** True while the screen is in front (resumed). */
    protected boolean isActive;
    /** True while the screen's window is attached. */
    protected boolean isAttached;

    /** Whether the action bar's home button closes the screen. */
    protected boolean isHomeEnabled() {
        return false;
    }

    /** Whether the action bar shows the up arrow, which closes the screen. */
    protected boolean isUpEnabled() {
        return false;
    }

    /**
     * Runs after the subclass's onCreate, so an action bar set up there exists by then. The home
     * and up hooks both turn on the same arrow.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!usesCustomToolbar() && getSupportActionBar() != null && (isHomeEnabled() || isUpEnabled())) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen with finish rather than going to a parent screen, and only when a
        // hook asks for it; otherwise the item goes to the default handling.
        if (item.getItemId() == android.R.id.home && (isHomeEnabled() || isUpEnabled())) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause and set after super.onResume, so the flag is true only
        // between the two.
        isActive = false;
        super.onPause();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        isAttached = false;
        super.onDetachedFromWindow();
    }

    /** Whether the screen sets up its own toolbar as its action bar. */
    protected boolean usesCustomToolbar() {
        return false;
    }

    /** Called when the user has signed in. */
    protected void onLogin() {
    }

    /** Called when the user has signed out. */
    protected void onLogout() {
    }
}
