/*
 * Settings screen backed by the default SharedPreferences. onCreate loads prefs first, because
 * bindToggle and bindAccount read it. It then wires three notification switches, shows the version
 * name and makes a tap on the account row sign out. Signing out removes the stored ids and calls
 * onLogout, which re-runs bindAccount so the row hides.
 */
package com.quatelin.taipeifoodblogs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quatelin.taipeifoodblogs.utils.NotifyHelper;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

/**
 * The account signed in, with a tap to sign out; which push notifications to show; the version.
 */
public class SettingsActivity extends BaseActivity {
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = SpHelper.getDefaultSp();

        bindToggle(R.id.notification_followed_post_toggle, NotifyHelper.ALLOW_FOLLOWED_POST_NOTIFY_KEY, NotifyHelper.ALLOW_FOLLOWED_POST_NOTIFY_DEFAULT);
        bindToggle(R.id.notification_followed_recommend_toggle, NotifyHelper.ALLOW_FOLLOWED_RECOMMEND_NOTIFY_KEY, NotifyHelper.ALLOW_FOLLOWED_RECOMMEND_NOTIFY_DEFAULT);
        bindToggle(R.id.notification_new_follow_toggle, NotifyHelper.ALLOW_NEW_FOLLOWER_NOTIFY_KEY, NotifyHelper.ALLOW_NEW_FOLLOWER_NOTIFY_DEFAULT);
        ((TextView) findViewById(R.id.setting_version_num)).setText(BuildConfig.VERSION_NAME);
        findViewById(R.id.setting_fb_account_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the sign-in id and the server user id in one edit. The name keys stay,
                // but bindAccount checks only "fb_id_key", so the row hides anyway.
                prefs.edit().remove("fb_id_key").remove(SpHelper.SERVER_USER_ID_KEY).apply();
                onLogout();
            }
        });
        bindAccount();
    }

    /**
     * Each switch starts at the stored value, or at the given default when none is stored. Every
     * change is written back under the same key, so the default is never saved until the user
     * toggles.
     */
    private void bindToggle(int toggleId, final String key, boolean defaultValue) {
        CompoundButton toggle = (CompoundButton) findViewById(toggleId);
        toggle.setChecked(prefs.getBoolean(key, defaultValue));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }

    /**
     * The label prefers "server_name_key", then "fb_name_key", then an empty string. It is set
     * even while the row is hidden.
     */
    private void bindAccount() {
        // Signed in means a string is stored under "fb_id_key".
        boolean signedIn = prefs.getString("fb_id_key", null) != null;
        findViewById(R.id.setting_fb_account_wrap).setVisibility(signedIn ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.setting_login_as)).setText(
                getString(R.string.setting_logged_in_as, prefs.getString("server_name_key", prefs.getString("fb_name_key", ""))));
    }

    @Override
    protected void onLogout() {
        bindAccount();
    }

    @Override
    protected boolean isUpEnabled() {
        return true;
    }
}
