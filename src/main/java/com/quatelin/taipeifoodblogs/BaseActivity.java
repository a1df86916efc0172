package com.quatelin.taipeifoodblogs;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the older version's screens.
 */
public class BaseActivity extends AppCompatActivity {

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
