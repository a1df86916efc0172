/*
 * Checks that SettingsActivity shows the signed-in account, that switching off followed-post
 * notifications stops GcmIntentService from posting that kind, and that tapping the account row
 * signs out. The helper delivers one push straight to the service and counts what it posted,
 * clearing them so every call starts from none.
 */
package com.quatelin.taipeifoodblogs;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.quatelin.taipeifoodblogs.utils.SpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** SettingsActivity: the notification switches the push service obeys, and signing out. */
public class SettingsActivityTest extends AppTestBase {

    /**
     * Delivers a type "5" push naming post b1 straight to GcmIntentService with startId 1,
     * settles, then returns how many notifications were posted.
     */
    private static int notificationsAfterFollowedPost(String message) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(RuntimeEnvironment.getApplication(), GcmIntentService.class)
                .putExtra("type", "5").putExtra("message", message).putExtra("target_blog_obj", "{\"id\":\"b1\"}");
        Robolectric.buildService(GcmIntentService.class, push).create().startCommand(0, 1);
        settle();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        int shown = shadowOf(manager).size();
        // Cancelling everything means a second call counts only its own delivery.
        manager.cancelAll();
        return shown;
    }

    @Test
    public void aSwitchedOffKindIsNotShownAndSigningOutForgetsTheAccount() throws Exception {
        signIn("1001", "u1");
        SpHelper.getDefaultSp().edit().putString("server_name_key", "Amy Lin").apply();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Signed in as Amy Lin (tap to sign out)", ((TextView) activity.findViewById(R.id.setting_login_as)).getText().toString());
        assertEquals(1, notificationsAfterFollowedPost("Amy posted"));

        activity.findViewById(R.id.notification_followed_post_toggle).performClick();
        // The preference is read with a default of true, so it reads false only once the switch
        // has stored it.
        assertFalse(SpHelper.getDefaultSp().getBoolean("allow_notify_followed_posts_key", true));
        assertEquals(0, notificationsAfterFollowedPost("Amy posted again"));

        activity.findViewById(R.id.setting_fb_account_wrap).performClick();
        // Signing out removes both the Facebook id and the server user id and hides the account
        // row.
        assertNull(SpHelper.getDefaultSp().getString("fb_id_key", null));
        assertNull(SpHelper.getDefaultSp().getString(SpHelper.SERVER_USER_ID_KEY, null));
        assertFalse(activity.findViewById(R.id.setting_fb_account_wrap).isShown());
    }
}
