/*
 * Sends GCM broadcasts through the real receiver and service, and checks the notification each
 * message type produces: title, text, the link it opens and the open_comment extra. It also covers
 * the duplicate filter kept in the "Logger" preferences, the followed-posts setting, messages
 * missing their post and malformed messages. Throughout, the wake lock taken by the receiver must
 * be released. gcm drives one message end to end, and assertShown checks and then clears the
 * single notification, so each check starts from none.
 */
package com.quatelin.taipeifoodblogs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quatelin.taipeifoodblogs.utils.SpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GCM delivers to GcmBroadcastReceiver, which hands the message to GcmIntentService under a wake lock. */
public class GcmIntentServiceTest extends AppTestBase {
    /**
     * BLOG is the post payload for types that point at a post, and BLOG_URI is the link such a
     * notification is expected to open.
     */
    private static final String BLOG = "{\"id\":\"b9\",\"title\":\"Noodles\"}";
    private static final String BLOG_URI = "ifoodietw://ifoodietw/blogs/b9?trackingActionType=5&showRestaurant=true";

    /** Sends a GCM message broadcast, runs the service it starts, and waits for the wake lock to go. */
    private static void gcm(String... extras) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Extras are read as key, value pairs, so callers always pass an even count.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The receiver holds the wake lock while handing off to GcmIntentService.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The started service is created and run by hand with start id 1. The await below then
        // waits until its work releases the lock.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void clearNotifications() {
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** Asserts the one notification showing: its title, text, link and, when given, its open_comment extra. */
    private static void assertShown(String title, String text, String uri, Boolean openComment) {
        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        // The notification's PendingIntent shadow returns the intent it wraps.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(uri, opens.getDataString());
        assertEquals("com.quatelin.taipeifoodblogs", opens.getPackage());
        // A null openComment skips this check. Otherwise the default is the opposite value, so a
        // missing extra fails.
        if (openComment != null) {
            assertEquals(openComment, opens.getBooleanExtra("open_comment", !openComment));
        }
        // Clearing leaves no notifications for the next size check.
        clearNotifications();
    }

    @Test
    public void eachTypeGivesItsNotification() throws Exception {
        gcm("type", "0", "message", "m0");
        // Types 0, 1 and 6 open the app root, types 2, 4, 5 and 7 open the post, and type 3 opens
        // a store page in the webview.
        assertShown("Taipei Food Blogs", "m0", "ifoodietw://ifoodietw", null);
        gcm("type", "1", "message", "m1");
        assertShown("Taipei Food Blogs", "m1", "ifoodietw://ifoodietw", null);
        gcm("type", "2", "message", "m2", "target_blog_obj", BLOG, "open_comment", "true");
        assertShown("Taipei Food Blogs", "m2", BLOG_URI, true);
        gcm("type", "3", "message", "m3");
        assertShown("A new version is available", "m3",
                "ifoodietw://ifoodietw/webview?uri=https://play.google.com/store/apps/details?id=com.quatelin.taipeifoodblogs", null);
        gcm("type", "4", "message", "m4", "target_blog_obj", BLOG);
        assertShown("Someone you follow recommended a post", "m4", BLOG_URI, null);
        gcm("type", "5", "message", "m5", "target_blog_obj", BLOG);
        assertShown("New post from someone you follow", "m5", BLOG_URI, null);
        gcm("type", "6", "message", "m6");
        assertShown("You have a new follower", "m6", "ifoodietw://ifoodietw", null);
        gcm("type", "7", "message", "m7", "target_blog_obj", BLOG);
        assertShown("Your post was recommended", "m7", BLOG_URI, null);
    }

    @Test
    public void aRepeatWithinFiveSecondsIsDroppedForTypesZeroToTwoOnly() throws Exception {
        gcm("type", "1", "message", "same");
        assertShown("Taipei Food Blogs", "same", "ifoodietw://ifoodietw", null);
        // The shown message's digest is recorded under last_msg_md5, and the duplicate check
        // compares against it.
        assertEquals("51037a4a37730f52c8732586d3aaa316", RuntimeEnvironment.getApplication().getSharedPreferences("Logger", 0).getString("last_msg_md5", null));
        // The same text within five seconds is dropped even though the type changed from 1 to 2.
        gcm("type", "2", "message", "same", "target_blog_obj", BLOG, "open_comment", "false");
        assertEquals(0, notifications().size());
        // Different text shows at once.
        gcm("type", "0", "message", "other");
        assertShown("Taipei Food Blogs", "other", "ifoodietw://ifoodietw", null);

        // Five seconds after the last one shown, the same text shows again.
        RuntimeEnvironment.getApplication().getSharedPreferences("Logger", 0).edit()
                .putLong("last_msg_receive_time", System.currentTimeMillis() - 5000).commit();
        // Here open_comment "false" is expected to reach the opened intent as false.
        gcm("type", "2", "message", "other", "target_blog_obj", BLOG, "open_comment", "false");
        assertShown("Taipei Food Blogs", "other", BLOG_URI, false);

        // Type 6 is outside the filtered types, so repeating "other" immediately still shows.
        gcm("type", "6", "message", "other");
        assertShown("You have a new follower", "other", "ifoodietw://ifoodietw", null);
    }

    @Test
    public void settingsAndMissingPostsHoldBackNotifications() throws Exception {
        // Switching off allow_notify_followed_posts_key suppresses type 5 only; type 4 still shows
        // below.
        SpHelper.getDefaultSp().edit().putBoolean("allow_notify_followed_posts_key", false).commit();
        gcm("type", "5", "message", "off", "target_blog_obj", BLOG);
        // Types 2 and 7 without target_blog_obj produce no notification.
        gcm("type", "2", "message", "no post");
        gcm("type", "7", "message", "no post either");
        assertEquals(0, notifications().size());
        gcm("type", "4", "message", "still on", "target_blog_obj", BLOG);
        assertShown("Someone you follow recommended a post", "still on", BLOG_URI, null);
    }

    @Test
    public void badMessagesAreSwallowedAndTheWakeLockIsReleased() throws Exception {
        // A non-numeric type, unparsable post JSON, unknown type 8 and a deleted_messages
        // message_type each end with no notification. gcm's own await has already confirmed the
        // lock was released each time.
        gcm("type", "x", "message", "bad");
        gcm("type", "2", "message", "bad json", "target_blog_obj", "{not json");
        gcm("type", "8", "message", "unknown");
        gcm("type", "1", "message", "deleted", "message_type", "deleted_messages");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, notifications().size());
    }
}
