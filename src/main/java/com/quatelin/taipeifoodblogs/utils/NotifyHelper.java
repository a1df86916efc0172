/*
 * Builds and posts the app's notifications. Every posting path first makes sure the channel exists
 * on Android O and later. It then wraps a deep link that resolves only within the app's own
 * package in a PendingIntent and calls NotificationManager.notify with a fixed id per kind, so a
 * newer notification replaces whatever is shown under the same id. Each path except openLink first
 * reads a boolean preference and returns when it is false. The showType methods read fields from a
 * push Bundle and end in showBlogNews and showText, which hold the shared builder setup.
 */
package com.quatelin.taipeifoodblogs.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.quatelin.framework.GsonProvider;
import com.quatelin.models.BlogPostModel;
import com.quatelin.taipeifoodblogs.MainApplication;
import com.quatelin.taipeifoodblogs.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class NotifyHelper {

    /**
     * Every builder in this class posts to this single channel, which setNotificationChannel
     * creates.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "ifoodie_channel";

    /**
     * These preference keys are read from SpHelper's default preferences; each defaults to true,
     * so notifications stay on until the user turns them off.
     */
    public static final String ALLOW_NOTIFY_KEY = "allow_send_notification";
    public static final boolean ALLOW_NOTIFY_DEFAULT = true;

    public static final String ALLOW_FOLLOWED_POST_NOTIFY_KEY = "allow_notify_followed_posts_key";
    public static final boolean ALLOW_FOLLOWED_POST_NOTIFY_DEFAULT = true;
    public static final String ALLOW_FOLLOWED_RECOMMEND_NOTIFY_KEY = "allow_notify_followed_recommend_key";
    public static final boolean ALLOW_FOLLOWED_RECOMMEND_NOTIFY_DEFAULT = true;
    public static final String ALLOW_NEW_FOLLOWER_NOTIFY_KEY = "allow_notify_new_follower_key";
    public static final boolean ALLOW_NEW_FOLLOWER_NOTIFY_DEFAULT = true;

    /**
     * These values are both the type codes matched in MyFcmListenerService and the ids passed to
     * notify(). Constants that share a value, such as the several 5s, share one notification slot,
     * so a later one replaces an earlier one still on screen.
     */
    public static final int TEXT_NOTIFICATION = 1;
    public static final int TEXT_BLOG_NOTIFICATION = 2;
    public static final int UPDATE_APP_NOTIFICATION = 3;
    public static final int FOLLOWED_POST_NOTIFICATION = 5;
    public static final int FOLLOWED_RECOMMEND_NOTIFICATION = 4;
    public static final int NEW_FOLLOWER = 5;
    public static final int POST_IS_RECOMMENDED_NOTIFICATION = 5;
    public static final int FRIEND_JOINT = 5;

    /**
     * Runs before every notify. Creating a channel that already exists keeps the user's settings
     * for it, so calling this each time is enough to make sure the channel is there.
     */
    public static void setNotificationChannel(Context context, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notiChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,"愛食記通知",
                    NotificationManager.IMPORTANCE_HIGH);
            notiChannel.setDescription("愛食記通知");
            notiChannel.enableLights(true);
            notiChannel.setLightColor(context.getResources().getColor(R.color.color1,null));
            notificationManager.createNotificationChannel(notiChannel);
        }
    }

    /**
     * Posts the type 0 notification: a big picture from image_url, with a tap target taken from
     * android_uri, or from uri when android_uri is missing or blank.
     */
    public static void openLink(Bundle bundle) {
        String message = bundle.getString("message");
        String uri = bundle.getString("android_uri");
        if (uri == null || uri.trim().isEmpty()) {
            // The default "" makes uri non-null from here on, so the startsWith checks below
            // cannot throw when neither key is present.
            uri = bundle.getString("uri", "");
        }
        String image_url = bundle.getString("image_url");
        final Context context = MainApplication.getInstance();
        // Uses id 1, the same slot as textNotification and showMessage.
        int id = 1;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        setNotificationChannel(context,notificationManager);
        String host = "";
        // Web addresses are prefixed so they open in the app's web view; other schemes are parsed
        // as given. For example, a value beginning with "https:" becomes the webview link with the
        // whole value appended after "uri=", unencoded.
        if (uri.startsWith("http:") || uri.startsWith("https:")) {
            host = "ifoodietw://ifoodietw/webview?uri=";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(host + uri));
        intent.setPackage("com.quatelin.taipeifoodblogs");
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bitmap_logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.launcher);
        // This downloads synchronously on the calling thread; on an IOException it is null, and
        // the big picture style is built with no image.
        Bitmap bitmap = getBitmapFromURL(image_url, context);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message)
                        .setLargeIcon(bitmap_logo)
                        .setColor(context.getResources().getColor(R.color.color1))
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap)
                                .setSummaryText(message)
                        );
        mBuilder.setContentIntent(contentIntent);
        notificationManager.notify(id, mBuilder.build());
    }

    /**
     * Posts text with sound, vibration and lights (DEFAULT_ALL) that opens the app's root deep
     * link; the long text is shown expanded through BigTextStyle.
     */
    public static void textNotification(Context context, String text) {
        if (!SpHelper.getDefaultSp().getBoolean(ALLOW_NOTIFY_KEY, ALLOW_NOTIFY_DEFAULT)) {
            return;
        }
        int id = 1;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        setNotificationChannel(context,notificationManager);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ifoodietw://ifoodietw"));
        intent.setPackage("com.quatelin.taipeifoodblogs");
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bitmap_logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.launcher);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setColor(context.getResources().getColor(R.color.color1))
                        .setContentTitle(context.getString(R.string.app_name))
                        .setLargeIcon(bitmap_logo)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentText(text);
        mBuilder.setContentIntent(contentIntent);
        notificationManager.notify(id, mBuilder.build());
    }

    public static void textWithBlogIdNotification(Context context, String text, String blogId) {
        if (!SpHelper.getDefaultSp().getBoolean(ALLOW_NOTIFY_KEY, ALLOW_NOTIFY_DEFAULT)) {
            return;
        }
        // Without a blog id nothing is posted, since the link would otherwise end in "null".
        if (blogId == null) {
            return;
        }
        // Uses id 2, matching TEXT_BLOG_NOTIFICATION, so a new post notification replaces the
        // previous one.
        int id = 2;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        setNotificationChannel(context,notificationManager);
        Intent intent =
                new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                                "ifoodietw://ifoodietw/blogs/" + blogId + "?trackingActionType=5&showRestaurant=true"));
        intent.setPackage("com.quatelin.taipeifoodblogs");
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bitmap_logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.launcher);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setColor(context.getResources().getColor(R.color.color1))
                        .setLargeIcon(bitmap_logo)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentText(text);
        mBuilder.setContentIntent(contentIntent);
        notificationManager.notify(id, mBuilder.build());
    }

    /** The older push service's type 0: a quiet text notification (lights only) that opens the app. */
    public static void showMessage(Context context, String message) {
        // Shares id 1 with textNotification, so the two replace each other.
        showText(context, TEXT_NOTIFICATION, ALLOW_NOTIFY_KEY, ALLOW_NOTIFY_DEFAULT, R.string.app_name, message,
                appIntent("ifoodietw://ifoodietw"), Notification.DEFAULT_LIGHTS);
    }

    /** The older push service's type 1: a text notification with sound, as textNotification. */
    public static void showAlert(Context context, String message) {
        textNotification(context, message);
    }

    /** The older push service's type 2: opens the post, with its comments open when asked. */
    public static void showBlogPost(Context context, String message, BlogPostModel blogPost, boolean openComment) {
        // blogPost must be non-null, since its id is read here to build the link.
        Intent intent = appIntent(blogUri(blogPost.getId()));
        // The PendingIntent is created with FLAG_UPDATE_CURRENT, so an existing matching
        // PendingIntent takes this extra instead of keeping a stale value.
        intent.putExtra("open_comment", openComment);
        showText(context, TEXT_BLOG_NOTIFICATION, ALLOW_NOTIFY_KEY, ALLOW_NOTIFY_DEFAULT, R.string.app_name, message,
                intent, Notification.DEFAULT_ALL);
    }

    /** Type 3: a new version of the app; opens its store page through the in-app web view. */
    public static void showTypeThree(Bundle bundle) {
        Context context = MainApplication.getInstance();
        // The store link is built from the running package name and opened through the same
        // webview deep link that openLink uses for web addresses.
        showText(context, UPDATE_APP_NOTIFICATION, ALLOW_NOTIFY_KEY, ALLOW_NOTIFY_DEFAULT,
                R.string.notification_new_version, bundle.getString("message"),
                appIntent("ifoodietw://ifoodietw/webview?uri=https://play.google.com/store/apps/details?id="
                        + context.getPackageName()), Notification.DEFAULT_ALL);
    }

    /** Type 4: someone the user follows recommended a post. */
    public static void showTypeFour(Bundle bundle) {
        showBlogNews(bundle, FOLLOWED_RECOMMEND_NOTIFICATION, ALLOW_FOLLOWED_RECOMMEND_NOTIFY_KEY,
                ALLOW_FOLLOWED_RECOMMEND_NOTIFY_DEFAULT, R.string.notification_followed_recommend);
    }

    /** Type 5: someone the user follows wrote a post. */
    public static void showTypeFive(Bundle bundle) {
        showBlogNews(bundle, FOLLOWED_POST_NOTIFICATION, ALLOW_FOLLOWED_POST_NOTIFY_KEY,
                ALLOW_FOLLOWED_POST_NOTIFY_DEFAULT, R.string.notification_followed_post);
    }

    /** Type 6: the user has a new follower; opens the app. */
    public static void showTypeSix(Bundle bundle) {
        showText(MainApplication.getInstance(), NEW_FOLLOWER, ALLOW_NEW_FOLLOWER_NOTIFY_KEY,
                ALLOW_NEW_FOLLOWER_NOTIFY_DEFAULT, R.string.notification_new_follower, bundle.getString("message"),
                appIntent("ifoodietw://ifoodietw"), Notification.DEFAULT_ALL);
    }

    /** Type 7: the user's own post was recommended. */
    public static void showTypeSeven(Bundle bundle) {
        showBlogNews(bundle, POST_IS_RECOMMENDED_NOTIFICATION, ALLOW_NOTIFY_KEY, ALLOW_NOTIFY_DEFAULT,
                R.string.notification_blog_is_recommend);
    }

    /** Types 4, 5 and 7 name their post in target_blog_obj; without one nothing is posted. */
    private static void showBlogNews(Bundle bundle, int id, String allowKey, boolean allowDefault, int title) {
        // Gson returns null for a missing or empty target_blog_obj, which the check below turns
        // into no notification. Malformed JSON throws, and the exception reaches the caller.
        BlogPostModel blogPost = GsonProvider.getGson().fromJson(bundle.getString("target_blog_obj"), BlogPostModel.class);
        if (blogPost != null) {
            showText(MainApplication.getInstance(), id, allowKey, allowDefault, title, bundle.getString("message"),
                    appIntent(blogUri(blogPost.getId())), Notification.DEFAULT_ALL);
        }
    }

    /** Posts a text notification unless the setting under allowKey is off. */
    private static void showText(Context context, int id, String allowKey, boolean allowDefault, int title,
                                 String text, Intent intent, int defaults) {
        // Each caller passes its own setting key and default, so users can turn off follower,
        // followed-post and recommendation notices separately from the general switch.
        if (!SpHelper.getDefaultSp().getBoolean(allowKey, allowDefault)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        setNotificationChannel(context, notificationManager);
        // Request code 0 and FLAG_UPDATE_CURRENT: if an equal PendingIntent already exists, its
        // extras are replaced with this intent's, so the tap carries the newest data.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setColor(context.getResources().getColor(R.color.color1))
                        .setContentTitle(context.getString(title))
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.launcher))
                        .setAutoCancel(true)
                        .setDefaults(defaults)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentText(text);
        mBuilder.setContentIntent(contentIntent);
        notificationManager.notify(id, mBuilder.build());
    }

    private static String blogUri(String blogId) {
        return "ifoodietw://ifoodietw/blogs/" + blogId + "?trackingActionType=5&showRestaurant=true";
    }

    /**
     * setPackage limits resolution to this app, so other apps that handle the same scheme are
     * never offered the tap.
     */
    private static Intent appIntent(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage("com.quatelin.taipeifoodblogs");
        return intent;
    }

    /**
     * Picasso's get() blocks until the image loads and refuses to run on the main thread. Only an
     * IOException becomes null; any other exception reaches the caller.
     */
    public static Bitmap getBitmapFromURL(String urlString,Context context) {
        try {
            return  Picasso.with(context)
                    .load(urlString)
                    .get();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
