package com.quatelin.taipeifoodblogs;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.quatelin.framework.GsonProvider;
import com.quatelin.models.BlogPostModel;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The blog reader: GetBlogDetailActivity, BlogWebViewActivity and the screens it opens. */
public class BlogWebViewActivityTest extends AppTestBase {
    private static final String RESTAURANT = "{id: 'r1', name: 'Noodle House', lat: 25.03, lng: 121.56, phone: '(02) 2345-6789', avg_price: 180}";
    /**
     * Has blog_type 0, a local file as its page, a deal and a tracking id, which the deal dialog
     * and the track request depend on.
     */
    private static final String POST = "{id: 'b1', title: 'Beef noodles', blog_type: 0, url: 'file:///tmp/post.html', tracking_id: 't1',"
            + " deal: '10% off', user: {id: 'u1', display_name: 'Amy Lin'}, restaurant: " + RESTAURANT + "}";

    @Before
    public void setUp() {
        load("{users: [{id: 'u1', fb_id: '1001', display_name: 'Amy Lin'}, {id: 'u2', fb_id: '1002', display_name: 'Ben Wu'}],"
                + "restaurants: [" + RESTAURANT + "], blogs: [{id: 'b1', title: 'Beef noodles', user_id: 'u1', restaurant_id: 'r1'}],"
                + "collections: [{id: 'c2', title: 'Favourites', user_id: 'u2', type: 1}],"
                + "comments: [{id: 'm1', blog_id: 'b1', user_id: 'u1', message: 'Looks great', created: 1765780000}]}");
    }

    private static BlogWebViewActivity open(String json, boolean openComment) throws Exception {
        // Parsed with the app's own Gson so the JSON names map to the model as the app maps them.
        // open_comment set to true makes the screen show its comment dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogWebViewActivity.class)
                .putExtra("blog_object", GsonProvider.getGson().fromJson(com.google.gson.JsonParser.parseString(json), BlogPostModel.class))
                .putExtra("show_restaurant", false).putExtra("open_comment", openComment);
        BlogWebViewActivity activity = Robolectric.buildActivity(BlogWebViewActivity.class, intent).setup().get();
        // Lets the screen's startup requests and dialogs finish before the caller checks anything.
        settle();
        return activity;
    }

    private static String text(BlogWebViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPostIsFetchedByIdElseItsPageOpensInTheBrowser() throws Exception {
        GetBlogDetailActivity found = Robolectric.buildActivity(GetBlogDetailActivity.class,
                new Intent().putExtra("blog_id", "b1")).setup().get();
        // The fetch screen finishes once it has answered. For a known id it starts the reader with
        // a post that carries the author and the restaurant's phone.
        await(found::isFinishing);
        BlogPostModel post = shadowOf(found).getNextStartedActivity().getParcelableExtra("blog_object");
        assertEquals("Amy Lin", post.getUser().getDisplayName());
        assertEquals("(02) 2345-6789", post.getPhone());

        GetBlogDetailActivity missing = Robolectric.buildActivity(GetBlogDetailActivity.class,
                new Intent().putExtra("blog_id", "b9")).setup().get();
        await(missing::isFinishing);
        // For an unknown id it opens the blog's web page instead, with the id in the path.
        assertEquals("https://foodblog.example/blog/b9/", shadowOf(missing).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPostShowsItsPageDealAndRestaurantAndACheckInItsServerPage() throws Exception {
        BlogWebViewActivity activity = open(POST, false);
        assertEquals("file:///tmp/post.html", shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        DialogFragment deal = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DealDetailDialogFragment");
        assertEquals("10% off", ((TextView) deal.getDialog().findViewById(R.id.deal_content_text)).getText().toString());
        assertTrue(server.getRequests().contains("POST /api/blog/b1/track/ {\"action\":\"3\",\"tracking_id\":\"t1\"}"));
        shadowOf(activity).clickMenuItem(R.id.action_view_info);
        settle();
        DialogFragment info = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RestaurantDialogFragment");
        assertEquals("Average price: NT$180", ((TextView) info.getDialog().findViewById(R.id.restaurant_price)).getText().toString());

        // turned, the screen keeps its one deal dialog and does not count it again
        org.robolectric.android.controller.ActivityController<BlogWebViewActivity> turned = Robolectric.buildActivity(BlogWebViewActivity.class, activity.getIntent()).setup();
        turned.recreate();
        settle();
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DealDetailDialogFragment).count());
        // The first screen posts once and the second screen's setup posts once; the recreation
        // adds none, which leaves 2.
        assertEquals(2, server.getRequests().stream().filter(r -> r.startsWith("POST /api/blog/b1/track/ {\"action\":\"3\"")).count());

        BlogWebViewActivity checkIn = open("{id: 'b2', blog_type: 1}", false);
        // A post with blog_type 1 loads its page on the site by id rather than from its url field.
        assertEquals("https://foodsite.example/blog/b2", shadowOf((android.webkit.WebView) checkIn.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aSignedInReaderRecommendsFavouritesFollowsAndComments() throws Exception {
        BlogWebViewActivity signedOut = open(POST, false);
        signedOut.findViewById(R.id.recommend_button).performClick();
        settle();
        // Signed out, recommending opens the Facebook login dialog instead of sending anything.
        assertTrue(signedOut.getSupportFragmentManager().findFragmentByTag("FbLoginDialogFragment") != null);

        signIn("1002", "u2");
        BlogWebViewActivity activity = open(POST, true);
        activity.findViewById(R.id.recommend_button).performClick();
        activity.findViewById(R.id.favorite_button).performClick();
        activity.findViewById(R.id.action_follow_btn).performClick();
        // The three clicks send asynchronous requests, so the test waits until all three records
        // exist.
        await(() -> server.getRecords("follows").size() == 1 && server.getRecords("recommends").size() == 1
                && server.getRecords("collections").toString().contains("b1"));
        // The button labels change only after the responses are handled, hence the extra settle.
        settle();
        assertEquals("Recommended", text(activity, R.id.recommend_button));
        assertEquals("Favourited", text(activity, R.id.favorite_button));
        assertEquals("Following", text(activity, R.id.action_follow_btn));
        activity.findViewById(R.id.recommend_button).performClick();
        // A second recommend click removes the recommendation from the server.
        await(() -> server.getRecords("recommends").size() == 0);

        DialogFragment comments = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BlogCommentDialogFragment");
        // The list starts with the stored comment m1.
        assertEquals(1, ((ListView) comments.getDialog().findViewById(R.id.comment_list)).getCount());
        ((EditText) comments.getDialog().findViewById(R.id.comment_input)).setText("Me too");
        comments.getDialog().findViewById(R.id.send_button).performClick();
        await(() -> ((ListView) comments.getDialog().findViewById(R.id.comment_list)).getCount() == 2);
        // The new comment is the second record, index 1, after m1.
        assertEquals("Me too", server.getRecords("comments").get(1).getAsJsonObject().get("message").getAsString());
    }

    @Test
    public void sharesToInstalledAppsOthersAndTheBrowser() throws Exception {
        installApp("com.facebook.katana");
        installApp("jp.naver.line.android");
        BlogWebViewActivity activity = open(POST, false);
        // The share list shows the installed apps first, then two more items: index 2 starts a
        // chooser and index 3 opens the browser.
        String[] targets = {"com.facebook.katana", "jp.naver.line.android", null, null};
        for (int i = 0; i < targets.length; i++) {
            activity.findViewById(R.id.share_button).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            Intent shared = shadowOf(activity).getNextStartedActivity();
            if (targets[i] != null) {
                assertEquals(targets[i], shared.getPackage());
                // The shared text is the title, a newline and the post's share link.
                assertEquals("Beef noodles\nhttps://foodsite.example/blog_share/b1", shared.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                assertEquals(i == 2 ? Intent.ACTION_CHOOSER : Intent.ACTION_VIEW, shared.getAction());
            }
        }
    }

    @Test
    public void reportsSendEvenEmptyButANamelessPlaceNeedsAName() throws Exception {
        signIn("1002", "u2");
        BlogWebViewActivity activity = open(POST, false);
        // report_0 and report_1 send reports through a text dialog, the second with nothing typed;
        // report_2 starts an intent carrying the blog link.
        shadowOf(activity).clickMenuItem(R.id.report_0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.alert_text_input)).setText("Closed");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> server.getRecords("reports").size() == 1);
        shadowOf(activity).clickMenuItem(R.id.report_1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> server.getRecords("reports").size() == 2);
        // An empty report is still sent, with "" as its message.
        assertEquals("", server.getRecords("reports").get(1).getAsJsonObject().get("message").getAsString());
        shadowOf(activity).clickMenuItem(R.id.report_2);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith("/blog/b1"));

        BlogWebViewActivity nameless = open("{id: 'b1', blog_type: 0}", false);
        nameless.findViewById(R.id.comment_button).performClick();
        // Confirming while the name field is still empty is expected to send nothing; only the
        // named confirmation below makes the third report.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        nameless.findViewById(R.id.comment_button).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.restaurant_name_input)).setText("Noodle House");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> server.getRecords("reports").size() == 3);
        // A report naming a missing place is sent with type "100".
        assertEquals("100", server.getRecords("reports").get(2).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void callsTheRestaurantAndOpensItsMapCheckInsAndTheAuthor() throws Exception {
        BlogWebViewActivity activity = open(POST, false);
        // the call waits for the permission prompt: denied, no one is called; granted, the number is
        for (boolean grant : new boolean[] {false, true}) {
            shadowOf(activity).clickMenuItem(R.id.action_phone_call);
            // The dialog shows the number without punctuation: "(02) 2345-6789" becomes
            // "0223456789".
            assertEquals("Phone: 0223456789", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            // The number is kept as pending before the prompt and removed after either answer.
            assertEquals("0223456789", SpHelper.getDefaultSp().getString("pending_phone_call", null));
            assertEquals(48, answerPermissionPrompt(activity, grant).requestCode);
            assertFalse(SpHelper.getDefaultSp().contains("pending_phone_call"));
            // A denial starts no call; a grant calls the pending number.
            assertEquals(grant ? "tel:0223456789" : null, lastCall(activity));
        }
        // After the grant in the loop, the permission stays granted, so this call goes straight
        // through without a prompt.
        shadowOf(activity).clickMenuItem(R.id.action_phone_call);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("tel:0223456789", lastCall(activity));

        activity.findViewById(R.id.map_button).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        // The map screen is built from the intent the map button started.
        SinglePlaceMapActivity mapScreen = Robolectric.buildActivity(SinglePlaceMapActivity.class, map).setup().get();
        settle();
        // The map fragment's text shows its camera and markers: the restaurant at its coordinates
        // and zoom 16.
        assertEquals("camera 25.03,121.56 zoom 16.0, markers [Noodle House at 25.03,121.56]",
                mapScreen.getSupportFragmentManager().findFragmentById(R.id.map_fragment).toString());
        assertTrue(mapScreen.getSupportFragmentManager().findFragmentById(R.id.map_fragment) instanceof SupportMapFragment);

        activity.findViewById(R.id.comment_button).performClick();
        assertEquals(CheckInListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.author_view).performClick();
        // The author view opens a profile screen without a profile_target_user_id extra.
        assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra("profile_target_user_id"));
    }

    private static String lastCall(BlogWebViewActivity activity) {
        String call = null;
        // Drains every started activity and keeps the data of the last ACTION_CALL, or null if
        // there was none. This also empties the queue, so the next check sees only new starts.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            call = Intent.ACTION_CALL.equals(started.getAction()) ? started.getDataString() : call;
        }
        return call;
    }

    @Test
    public void aFavouriteIsRemovedOnALaterStart() throws Exception {
        signIn("1002", "u2");
        open(POST, false).findViewById(R.id.favorite_button).performClick();
        await(() -> server.getRecords("collections").toString().contains("b1"));
        // Empties the in-memory favourite store, so the label below must come from what the server
        // holds.
        laterStart();
        BlogWebViewActivity later = open(POST, false);
        assertEquals("Favourited", text(later, R.id.favorite_button));
        later.findViewById(R.id.favorite_button).performClick();
        await(() -> !server.getRecords("collections").toString().contains("b1"));
        settle();
        // Removing the favourite from the server switches the label back after the response.
        assertEquals("Favourite", text(later, R.id.favorite_button));
    }
}
