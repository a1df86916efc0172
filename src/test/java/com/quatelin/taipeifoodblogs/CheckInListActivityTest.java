/*
 * Drives CheckInListActivity through Robolectric with a restaurant and a blog id as extras. It
 * waits for the check-in list to fill from the records handed to load, then clicks the check-in
 * menu item twice. The signed-out click must come first, because signIn changes what the same
 * click does: the toast and login dialog give way to the edit screen.
 */
package com.quatelin.taipeifoodblogs;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatelin.models.RestaurantModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CheckInListActivity: a restaurant's check-ins, and checking in there, signed in or not. */
public class CheckInListActivityTest extends AppTestBase {

    @Test
    public void listsTheCheckInsAndOnlyASignedInUserChecksIn() throws Exception {
        load("{users: [{id: 'u2', fb_id: '1002', display_name: 'Ben Wu'}], restaurants: [{id: 'r1', name: 'Noodle House'}],"
                + "checkins: [{id: 'c1', restaurant_id: 'r1', user_id: 'u2', message: 'Still good'}]}");
        RestaurantModel restaurant = new RestaurantModel();
        restaurant.id = "r1";
        restaurant.name = "Noodle House";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckInListActivity.class)
                .putExtra("restaurant", restaurant).putExtra("blog_id", "b1");
        // setup() takes the activity through create, start and resume, so the menu and the list
        // exist before any lookup.
        CheckInListActivity activity = Robolectric.buildActivity(CheckInListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.check_in_list);
        // The list fills asynchronously, so the item count is polled with await rather than
        // asserted at once.
        await(() -> list.getAdapter().getItemCount() == 1);
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition(0) would find nothing to read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Ben Wu checks in at Noodle House",
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_action)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_checkin);
        settle();
        assertEquals("Sign in to check in", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FbLoginDialogFragment") != null);

        signIn("1002", "u2");
        shadowOf(activity).clickMenuItem(R.id.action_checkin);
        // Once signed in, the click starts CheckInEditActivity for a result with request code 4322
        // instead of showing the toast.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4322, asked.requestCode);
        assertEquals(CheckInEditActivity.class.getName(), asked.intent.getComponent().getClassName());
        // A RESULT_OK from the editor is expected to trigger exactly one more request than this
        // count.
        int loads = server.getRequests().size();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        await(() -> server.getRequests().size() == loads + 1);
    }
}
