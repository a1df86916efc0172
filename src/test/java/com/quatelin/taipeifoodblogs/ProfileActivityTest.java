/*
 * Opens ProfileActivity for a user held by the inherited server and checks what it shows and
 * sends. setUp loads two users, one follow, a blog and a collection, and binds MyLocationService
 * through the base class's hostBoundService. Each test opens the activity through open, which
 * settles pending requests. It then clicks views or menu items and compares the screen, the stored
 * preferences and the server's records. A follow needs a signed-in user: a signed-out tap shows
 * the login dialog, and a follow the server refuses is rolled back.
 */
package com.quatelin.taipeifoodblogs;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.login.LoginManager;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ProfileActivity: a user's header, counts and pages, following them, and editing one's own name. */
public class ProfileActivityTest extends AppTestBase {

    @Before
    public void setUp() {
        // u2 follows u1, so u1 has one follower and follows nobody; u1 owns the only blog and the
        // only collection.
        load("{users: [{id: 'u1', fb_id: '1001', display_name: 'Amy Lin', certified: true}, {id: 'u2', fb_id: '1002', display_name: 'Ben Wu'}],"
                + "follows: [{follower: 'u2', followee: 'u1'}],"
                + "blogs: [{id: 'b1', title: 'Beef noodles', user_id: 'u1'}],"
                + "collections: [{id: 'c1', title: 'Noodles', user_id: 'u1', blog_ids: ['b1']}]}");
        hostBoundService(MyLocationService.class);
    }

    private static ProfileActivity open(String userId) throws Exception {
        // The passed name "?" differs from every real name, so the header check proves the shown
        // name comes from the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("profile_target_user_id", userId).putExtra("profile_target_user_name", "?");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserWithCountsAndBothPagesFilled() throws Exception {
        ProfileActivity activity = open("u1");
        assertEquals("Amy Lin", text(activity, R.id.profile_name));
        assertEquals("1", text(activity, R.id.profile_follower));
        assertEquals("0", text(activity, R.id.profile_following));
        assertEquals("1", text(activity, R.id.profile_post_cnt));
        // The blog and collection pages fill after the header, so the test waits until both title
        // views exist.
        await(() -> activity.findViewById(R.id.blog_title) != null && activity.findViewById(R.id.collection_title) != null);
        assertEquals("Beef noodles", text(activity, R.id.blog_title));
        assertEquals("Noodles", text(activity, R.id.collection_title));

        // Tapping the following count opens UserListActivity with type 1 for the profile's user
        // id.
        activity.findViewById(R.id.following_wrap).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("arg_type_key", -1));
        assertEquals("u1", list.getStringExtra("arg_user_id_key"));
    }

    @Test
    public void aSignedOutFollowAsksToSignInThenFollowsAndUnfollows() throws Exception {
        // The device account makes a Facebook login succeed as fb id 1001, which the loaded data
        // ties to user u1.
        LoginManager.getInstance().setDeviceAccount("1001", "Amy Lin");
        ProfileActivity activity = open("u2");
        activity.findViewById(R.id.action_follow_btn).performClick();
        settle();
        // While signed out, the tap sends no follow: the server still holds only the seeded
        // record, and the login dialog fragment is shown instead.
        assertEquals(1, server.getRecords("follows").size());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FbLoginDialogFragment");
        dialog.getDialog().findViewById(R.id.login_section).performClick();
        await(() -> "u1".equals(SpHelper.getDefaultSp().getString(SpHelper.SERVER_USER_ID_KEY, null)));
        assertEquals("1001", SpHelper.getDefaultSp().getString("fb_id_key", null));
        // Signing in stores the server user id, the fb id and the session cookie the server
        // issues, here user-u1.
        assertEquals("user-u1", SpHelper.getDefaultSp().getString(SpHelper.SERVER_COOKIE_SESSION_KEY, null));

        activity.findViewById(R.id.action_follow_btn).performClick();
        // Each tap toggles the follow: the first adds a record and shows Following with one
        // follower, the next removes it and shows Follow with zero.
        await(() -> server.getRecords("follows").size() == 2);
        settle();
        assertEquals("Following", text(activity, R.id.action_follow_btn));
        assertEquals("1", text(activity, R.id.profile_follower));
        activity.findViewById(R.id.action_follow_btn).performClick();
        await(() -> server.getRecords("follows").size() == 1);
        settle();
        assertEquals("Follow", text(activity, R.id.action_follow_btn));
        assertEquals("0", text(activity, R.id.profile_follower));
    }

    @Test
    public void aFollowTheServerRefusesIsTakenBack() throws Exception {
        signIn("1001", "u1");
        // The session cookie is removed after signing in, so the follow POST goes out without it
        // and nothing is added on the server. The button and FollowStateStore must then return to
        // not following.
        SpHelper.getDefaultSp().edit().remove(SpHelper.SERVER_COOKIE_SESSION_KEY).apply();
        ProfileActivity activity = open("u2");
        activity.findViewById(R.id.action_follow_btn).performClick();
        // The request line is matched exactly as the server records it, trailing slash and space
        // included.
        await(() -> server.getRequests().contains("POST /api/user/u2/follow/ "));
        settle();
        assertEquals("Follow", text(activity, R.id.action_follow_btn));
        assertFalse(FollowStateStore.isFollowing("u2"));
        assertEquals(1, server.getRecords("follows").size());
    }

    @Test
    public void editingOnesOwnNameSendsOnlyAChangedName() throws Exception {
        signIn("1001", "u1");
        ProfileActivity activity = open("u1");
        // On one's own profile the follow button is not shown.
        assertFalse(activity.findViewById(R.id.action_follow_btn).isShown());
        shadowOf(activity).clickMenuItem(R.id.profile_edit_name);
        // Confirming the name dialog unchanged sends nothing, so the count stays at the three
        // requests made while the page loaded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(3, server.getRequests().size());

        shadowOf(activity).clickMenuItem(R.id.profile_edit_name);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.getCurrentFocus()).setText("Amy L.");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A changed name is saved to server_name_key and to the server's user record, then shown
        // in the header.
        await(() -> "Amy L.".equals(SpHelper.getDefaultSp().getString("server_name_key", null)));
        assertEquals("Amy L.", server.getRecords("users").get(0).getAsJsonObject().get("display_name").getAsString());
        settle();
        assertEquals("Amy L.", text(activity, R.id.profile_name));
    }
}
