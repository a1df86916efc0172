/*
 * Tests UserListActivity in both of its modes, plus adding a followee through SearchUsesrActivity,
 * against the data loaded before each test. In that data u1 is followed by u2 and u3 and follows
 * only u3, so type 0 lists two users and type 1 lists one. The second test signs in as u1 and
 * opens the search from the menu. It then follows a user from the search results and hands the
 * search's result back to the list, which reloads. Finally it checks that a query typed just
 * before the search screen is torn down never reaches the server.
 */
package com.quatelin.taipeifoodblogs;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UserListActivity (a user's followers or following) and SearchUsesrActivity, which adds to it. */
public class UserListActivityTest extends AppTestBase {

    @Before
    public void setUp() {
        load("{users: [{id: 'u1', fb_id: '1001', display_name: 'Amy Lin'}, {id: 'u2', display_name: 'Ben Wu'},"
                + "{id: 'u3', display_name: 'Cathy Chen'}],"
                + "follows: [{follower: 'u2', followee: 'u1'}, {follower: 'u3', followee: 'u1'}, {follower: 'u1', followee: 'u3'}]}");
    }

    /**
     * The type extra chooses the list: 0 shows who follows arg_user_id_key and 1 shows whom that
     * user follows. The list fills after setup, so tests read the adapter only once settle has
     * returned.
     */
    private static UserListActivity open(int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class)
                .putExtra("arg_type_key", type).putExtra("arg_user_id_key", "u1").putExtra("arg_title_key", "Amy");
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static String name(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // The row is built straight from the adapter, so the name can be read without relying on
        // the ListView having laid out its children.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.user_display_name)).getText().toString();
    }

    @Test
    public void listsFollowersAndFollowingAndOpensAUsersProfile() throws Exception {
        UserListActivity followers = open(0);
        ListView list = followers.findViewById(R.id.user_list);
        // The followers of u1 are u2 and u3, listed in that order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ben Wu", name(followers, R.id.user_list, 0));
        assertEquals("Cathy Chen", name(followers, R.id.user_list, 1));
        // Clicking row 1 (Cathy Chen) must start ProfileActivity.
        shadowOf(list).performItemClick(1);
        Intent profile = shadowOf(followers).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());

        UserListActivity following = open(1);
        assertEquals(1, ((ListView) following.findViewById(R.id.user_list)).getAdapter().getCount());
        // u1 follows only u3.
        assertEquals("Cathy Chen", name(following, R.id.user_list, 0));
    }

    @Test
    public void theOwnerFindsAUserFollowsThemAndTheListReloads() throws Exception {
        // This signs in as u1, the same user as arg_user_id_key. The test expects the add menu
        // item to work in that case.
        signIn("1001", "u1");
        UserListActivity following = open(1);
        assertTrue(shadowOf(following).clickMenuItem(R.id.action_add));
        ShadowActivity.IntentForResult asked = shadowOf(following).getNextStartedActivityForResult();
        assertEquals(519, asked.requestCode);

        SearchUsesrActivity search = Robolectric.buildActivity(SearchUsesrActivity.class, asked.intent).setup().get();
        settle();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("ben", false);
        // setQuery does not send the request at once. Advancing the main looper by 500 ms lets the
        // pending search run, after which the request appears as page 1 of q=ben.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> server.getRequests().contains("GET /api/user/search/?q=ben&page=1 "));
        settle();
        ListView results = search.findViewById(R.id.user_list);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Ben Wu", name(search, R.id.user_list, 0));
        results.getAdapter().getView(0, null, results).findViewById(R.id.action_follow_btn).performClick();
        // Following Ben adds a fourth follows record on top of the three that were loaded. The
        // search then reports RESULT_OK to its caller.
        await(() -> server.getRecords("follows").size() == 4);
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        // Handing RESULT_OK back to the list makes it reload. The following list then holds u3 and
        // u2, so the count becomes 2.
        shadowOf(following).receiveResult(asked.intent, Activity.RESULT_OK, null);
        await(() -> ((ListView) following.findViewById(R.id.user_list)).getAdapter().getCount() == 2);

        // a search typed just before leaving is not run
        org.robolectric.android.controller.ActivityController<SearchUsesrActivity> left = Robolectric.buildActivity(SearchUsesrActivity.class, asked.intent).setup();
        ((SearchView) left.get().findViewById(R.id.search_view)).setQuery("cathy", false);
        // The search activity is destroyed before its delay has passed, so the pending query must
        // be dropped. The 600 ms idle covers more than the 500 ms wait used above, yet no request
        // with q=cathy may reach the server.
        left.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle();
        assertFalse(server.getRequests().stream().anyMatch(r -> r.contains("q=cathy")));
    }
}
