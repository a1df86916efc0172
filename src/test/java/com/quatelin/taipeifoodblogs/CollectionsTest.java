/*
 * Exercises the collection screens against the records set up in setUp. FavoriteActivity lists the
 * signed-in user's collections and reloads after an edit result. CollectionBlogListActivity sorts,
 * maps, renames, resets and deletes, and CollectionModel.doCollect takes back what the server
 * refuses. BrowseHistoryActivity lists opened posts. openCollection, menu and titles are shared
 * helpers, so each test states only the outcome it expects. Every test starts signed in as u1, who
 * owns c1 (type 4, posts b2, b1, b3) and c2 (type 1, empty).
 */
package com.quatelin.taipeifoodblogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelin.framework.GsonProvider;
import com.quatelin.models.BlogPostModel;
import com.quatelin.models.CollectionModel;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, a collection's posts and their editing, CollectionModel.doCollect, and the browse history. */
public class CollectionsTest extends AppTestBase {

    @Before
    public void setUp() {
        // r2 lies far south of r1 and r3, so a distance sort from a point near r3 gives a fixed
        // order, and c1's stored order b2, b1, b3 differs from it.
        load("{users: [{id: 'u1', fb_id: '1001', display_name: 'Amy Lin'}],"
                + "restaurants: [{id: 'r1', name: 'A', lat: 25.03, lng: 121.56}, {id: 'r2', name: 'B', lat: 22.99, lng: 120.2},"
                + " {id: 'r3', name: 'C', lat: 25.04, lng: 121.5}],"
                + "blogs: [{id: 'b1', title: 'Noodles', restaurant_id: 'r1'}, {id: 'b2', title: 'Rice', restaurant_id: 'r2'},"
                + " {id: 'b3', title: 'Dumplings', restaurant_id: 'r3'}],"
                + "collections: [{id: 'c1', title: 'Mine', user_id: 'u1', type: 4, blog_ids: ['b2', 'b1', 'b3']},"
                + " {id: 'c2', title: 'Favourites', user_id: 'u1', type: 1, blog_ids: []}]}");
        signIn("1001", "u1");
    }

    /**
     * Parses the collection with the app's Gson and passes it with a viewer user id, then settles
     * so the first fetch is done before the list is read. Passing a user id other than the owner's
     * is how the non-owner menu is reached.
     */
    private static CollectionBlogListActivity openCollection(String json, String userId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionBlogListActivity.class)
                .putExtra("collection_object", GsonProvider.getGson().fromJson(json, CollectionModel.class)).putExtra("user_id", userId);
        CollectionBlogListActivity activity = Robolectric.buildActivity(CollectionBlogListActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Inflates the options menu into a detached PopupMenu menu, so the visibility that
     * onCreateOptionsMenu sets can be read without opening the toolbar.
     */
    private static android.view.Menu menu(Activity activity) {
        android.view.Menu menu = new android.widget.PopupMenu(activity, activity.findViewById(R.id.toolbar)).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Joins the adapter's post titles with single spaces and trims the trailing one, so an empty
     * list gives "" and c1 in stored order gives "Rice Noodles Dumplings".
     */
    private static String titles(Activity activity) {
        ListView list = activity.findViewById(R.id.blog_list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((BlogPostModel) list.getAdapter().getItem(i)).getTitle()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void favouritesListTheUsersCollectionsAndReloadAfterAnEdit() throws Exception {
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        settle();
        ListView list = activity.findViewById(R.id.colelction_list);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking the first row, c1, is expected to open it for a result with request code 5890,
        // carrying that collection as an extra.
        shadowOf(list).performItemClick(0);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5890, asked.requestCode);
        assertEquals("c1", ((CollectionModel) asked.intent.getParcelableExtra("collection_object")).id);
        int requests = server.getRequests().size();
        // RESULT_OK is expected to reload the list, seen as exactly one new request.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        await(() -> server.getRequests().size() == requests + 1);
    }

    @Test
    public void aCollectionsPostsSortByDistanceAndShowOnTheMap() throws Exception {
        // Stores a last known location just west of r3. From there r3 is nearest, r1 next and r2
        // farthest, which gives "Dumplings Noodles Rice".
        LastKnownLocation.save(RuntimeEnvironment.getApplication(), 1, 25.04f, 121.51f);
        CollectionBlogListActivity activity = openCollection("{id: 'c1', title: 'Mine', type: 4}", "u1");
        assertEquals("Rice Noodles Dumplings", titles(activity));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.sort_by_distance));
        await(() -> titles(activity).equals("Dumplings Noodles Rice"));

        shadowOf(activity).clickMenuItem(R.id.action_map);
        settle();
        MapListFragment map = (MapListFragment) activity.getSupportFragmentManager().findFragmentByTag("MapListFragment");
        // The child fragment tagged "map" renders its camera and markers as text. The camera sits
        // on the nearest post at zoom 14, and the markers follow the sorted order.
        assertEquals("camera 25.04,121.5 zoom 14.0, markers [Dumplings at 25.04,121.5, Noodles at 25.03,121.56, Rice at 22.99,120.2]",
                map.getChildFragmentManager().findFragmentByTag("map").toString());
        // Back while the map shows returns to the list (viewMode 0) instead of finishing the
        // activity.
        activity.onBackPressed();
        settle();
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.viewMode);
    }

    @Test
    public void theOwnerRenamesResetsTheCoverAndDeletes() throws Exception {
        // A viewer u9, who does not own c1, gets no action menu, and even the owner cannot delete
        // the type-1 collection c2.
        assertFalse(menu(openCollection("{id: 'c1', title: 'Mine', type: 4}", "u9")).findItem(R.id.action_menu).isVisible());
        assertFalse(menu(openCollection("{id: 'c2', title: 'Favourites', type: 1}", "u1")).findItem(R.id.action_delete).isVisible());

        CollectionBlogListActivity activity = openCollection("{id: 'c1', title: 'Mine', type: 4}", "u1");
        shadowOf(activity).clickMenuItem(R.id.action_set_title);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.collection_new_name)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_set_title);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.collection_new_name)).setText("Taipei");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Taipei".equals(String.valueOf(activity.getSupportActionBar().getTitle())));
        // The rename sets RESULT_OK, so the screen that opened this one sees a change.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, server.getRequests().stream().filter(r -> r.startsWith("POST /api/collection/c1/ ")).count());

        shadowOf(activity).clickMenuItem(R.id.action_reset_cover);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Resetting the cover is expected to write a cover_url onto c1, the first collection
        // record.
        await(() -> server.getRecords("collections").get(0).getAsJsonObject().has("cover_url"));
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        // Deleting c1 finishes the screen and leaves only c2 among the records.
        assertEquals(1, server.getRecords("collections").size());
    }

    @Test
    public void theSortTipShowsOnceForMoreThanTwoPosts() throws Exception {
        CollectionBlogListActivity activity = openCollection("{id: 'c1', title: 'Mine', type: 4}", "u1");
        // The tip appears after a delay, so the main looper is advanced 300 ms. c1 holds three
        // posts, above the two-post threshold.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(activity.sortTip != null);
        // This flag is stored when the tip shows, and it is what keeps the tip from showing again.
        assertTrue(SpHelper.getDefaultSp().getBoolean("user_know_favorite_sort_tip", false));

        // once seen, a later fetch (a new sort order) does not show it again
        activity.sortTip.cleanUp();
        activity.sortTip = null;
        // Sorting by distance causes another fetch, which is another point where the tip could
        // show.
        shadowOf(activity).clickMenuItem(R.id.sort_by_distance);
        settle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(activity.sortTip == null);
    }

    @Test
    public void aCollectTheServerRefusesIsTakenBack() throws Exception {
        // doCollect runs on c2, which u1 owns, and on c9, which is not among the records.
        CollectionModel favourites = GsonProvider.getGson().fromJson("{id: 'c2', title: 'Favourites', type: 1}", CollectionModel.class);
        CollectionModel strangers = GsonProvider.getGson().fromJson("{id: 'c9', title: 'Other', type: 1}", CollectionModel.class);
        CollectionModel.doCollect(favourites, "b1");
        CollectionModel.doCollect(strangers, "b2");
        // b2 is marked as a favourite at once, before the server answers.
        assertTrue(FavoriteStore.get("b2"));
        // After the server refuses c9, b2 is unmarked, and the c9_b2 entry stays stored but
        // unflagged.
        await(() -> !FavoriteStore.get("b2") && CollectionStore.isStored("c9_b2") && !CollectionStore.isFlagged("c9_b2"));
        assertTrue(FavoriteStore.get("b1"));
        // Only the accepted add reaches the stored records: c2, the second record, now holds b1.
        assertEquals("[\"b1\"]", server.getRecords("collections").get(1).getAsJsonObject().get("blog_ids").toString());
    }

    @Test
    public void browseHistoryListsOpenedPostsNewestFirst() throws Exception {
        // b1 is opened twice, and the history keeps one entry per post with the latest opened
        // first, giving "b1 b2".
        for (String id : new String[] {"b1", "b2", "b1"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogWebViewActivity.class).putExtra("show_restaurant", false)
                    .putExtra("blog_object", GsonProvider.getGson().fromJson("{id: '" + id + "', title: '" + id + "'}", BlogPostModel.class));
            Robolectric.buildActivity(BlogWebViewActivity.class, intent).setup();
        }
        BrowseHistoryActivity history = Robolectric.buildActivity(BrowseHistoryActivity.class).setup().get();
        settle();
        assertEquals("b1 b2", titles(history));
        // The home (up) item finishes the history screen.
        assertTrue(shadowOf(history).clickMenuItem(android.R.id.home));
        assertTrue(history.isFinishing());
    }
}
