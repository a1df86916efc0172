/*
 * Feeds FCM intents to MyFcmListenerService through Robolectric's service controller. It reads
 * back what the service posts to the shadow NotificationManager or sends to the inherited server.
 * A new-token intent must register the token and set the sent flag, or clear it when the request
 * fails. Message intents are sorted by their type extra: link messages (0), plain text (1) and
 * blog (2) post a notification, and any other or missing type posts nothing. Each notification is
 * checked through the intent its content PendingIntent would open.
 */
package com.quatelin.taipeifoodblogs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.quatelin.taipeifoodblogs.services.MyFcmListenerService;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MyFcmListenerServiceTest extends AppTestBase {

    /**
     * Extras are read as name, value pairs, so an odd count throws on the last name. Each call
     * creates a fresh service and delivers one start command, so only process state such as
     * preferences carries over between deliveries.
     */
    private static void deliver(String action, String... extras) {
        Intent intent = new Intent(action);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(MyFcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private static void message(String... extras) {
        deliver(FirebaseMessagingService.ACTION_MESSAGING_EVENT, extras);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The PendingIntent's shadow keeps the intent it was built from, which is what tapping the
     * notification would launch.
     */
    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void newTokenIsRegisteredAndAnIoFailureClearsTheFlag() throws Exception {
        deliver(FirebaseMessagingService.ACTION_NEW_TOKEN, "token", "token-1");
        await(() -> SpHelper.getDefaultSp().getBoolean("sent_fcm_token_to_server", false));
        String uuid = SpHelper.getDefaultSp().getString("installation_uuid", null);
        assertEquals("token-1", server.getPushTokens().get(uuid).get("push_token"));
        assertEquals("1", server.getPushTokens().get(uuid).get("device"));

        // With the server stopped, the second registration fails on I/O. The await reads with
        // default true, so it waits for an explicit false rather than passing on a missing key.
        server.stop();
        deliver(FirebaseMessagingService.ACTION_NEW_TOKEN, "token", "token-2");
        await(() -> !SpHelper.getDefaultSp().getBoolean("sent_fcm_token_to_server", true));
    }

    @Test
    public void linkMessageWrapsWebLinksAndShowsThePicture() throws Exception {
        File image = File.createTempFile("picture", ".png");
        // A real PNG is copied to a temp file so the picture fetched from the file uri has
        // decodable bytes.
        Files.copy(Paths.get("src/main/res/drawable/launcher.png"), image.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // android_uri is a single space, which the service treats as absent, so the web uri is
        // used instead.
        message("type", "0", "message", "New post", "android_uri", " ", "uri", "https://foodsite.example/blog/b1",
                "image_url", image.toURI().toString());
        await(() -> notifications().size() == 1);

        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("ifoodie_channel", notification.getChannelId());
        assertEquals("New post", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("ifoodietw://ifoodietw/webview?uri=https://foodsite.example/blog/b1", opens(notification).getDataString());
        assertEquals("com.quatelin.taipeifoodblogs", opens(notification).getPackage());
    }

    @Test
    public void linkMessagePrefersTheAndroidUriAndGoesWithoutAPictureThatFails() throws Exception {
        // image_url names a file that does not exist, so the notification must still post, just
        // without a big picture.
        message("type", "0", "message", "Open", "android_uri", "ifoodietw://ifoodietw/blogs/b2",
                "uri", "https://foodsite.example/x", "image_url", "file:///no/such/picture.png");
        await(() -> notifications().size() == 1);

        Notification notification = notifications().getAllNotifications().get(0);
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("ifoodietw://ifoodietw/blogs/b2", opens(notification).getDataString());

        // with no link at all the message is still shown
        message("type", "0", "message", "Just news");
        // The second message is read back from the notification posted under id 1.
        await(() -> "Just news".equals(String.valueOf(notifications().getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    @Test
    public void textAndBlogMessagesNotifyUnlessNotificationsAreOff() throws Exception {
        message("type", "2", "message", "A blog", "target_blog_id", "b9");
        await(() -> notifications().size() == 1);
        // The blog deep link carries trackingActionType=5 and showRestaurant=true; in this
        // sequence the blog message sits under id 2 and the text message under id 1.
        assertEquals("ifoodietw://ifoodietw/blogs/b9?trackingActionType=5&showRestaurant=true",
                opens(notifications().getNotification(2)).getDataString());

        message("type", "1", "message", "Hello");
        await(() -> notifications().size() == 2);
        // A plain text message opens the bare app deep link with no path.
        assertEquals("ifoodietw://ifoodietw", opens(notifications().getNotification(1)).getDataString());

        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // cancelAll has emptied the count first, and commit writes synchronously so the next
        // deliveries already see notifications turned off; both text and blog types must then post
        // nothing.
        SpHelper.getDefaultSp().edit().putBoolean("allow_send_notification", false).commit();
        message("type", "1", "message", "Hello again");
        message("type", "2", "message", "Another blog", "target_blog_id", "b10");
        // settle lets any background posting finish, since a zero count would otherwise hold
        // trivially before the work runs.
        settle();
        assertEquals(0, notifications().size());
    }

    @Test
    public void updateBadAndEmptyMessagesPostNothing() throws Exception {
        message("type", "3", "message", "Update");
        message("type", "two", "message", "Bad");
        // An intent with no extras, and one with a message but no type, must both be ignored
        // without a crash.
        message();
        message("message", "No type");
        settle();
        assertEquals(0, notifications().size());
    }
}
