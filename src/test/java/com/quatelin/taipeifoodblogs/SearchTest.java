/*
 * Drives the app's search screens under Robolectric against the posts, restaurants and places that
 * setUp loads, and checks what each screen lists or hands back. Each test builds its activity,
 * acts on its views as a person would, then settles (directly or through titles) before reading
 * results, because searches and server calls finish after the click returns. searchAndFilter is
 * the shared path for the list, map and no-permission tests: a keyword plus a place, then the
 * filter dialog. Screens started for a result are answered through the shadow activity with the
 * request code they asked with.
 */
package com.quatelin.taipeifoodblogs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.quatelin.models.BlogPostModel;
import com.quatelin.models.PlaceModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SearchActivity, SearchBlogActivity, SearchMapActivity and PlacePickActivity over the API stand-in's posts and places. */
public class SearchTest extends AppTestBase {

    @Before
    public void setUp() {
        // Three places, three restaurants and four posts; posts carry no position of their own and
        // reach a city and coordinates only through restaurant_id. r1 and r3 sit in 台北市 near
        // Taipei 101 and Ximen, r2 in 台南市 near Chihkan Tower, so a search near one place separates
        // cleanly from the others by distance.
        load("{places: [{name: 'Taipei 101', city: '台北市', lat: 25.0339, lng: 121.5645}, {name: 'Ximen', city: '台北市', lat: 25.0421, lng: 121.5081},"
                + " {name: 'Chihkan Tower', city: '台南市', lat: 22.9975, lng: 120.2026}],"
                + "restaurants: [{id: 'r1', name: 'A', city: '台北市', lat: 25.033, lng: 121.565}, {id: 'r2', name: 'B', city: '台南市', lat: 22.99, lng: 120.2},"
                + " {id: 'r3', name: 'C', city: '台北市', lat: 25.042, lng: 121.507}],"
                + "blogs: [{id: 'b1', title: 'Beef noodles', restaurant_id: 'r1'}, {id: 'b2', title: 'Milkfish rice', restaurant_id: 'r2'},"
                + " {id: 'b3', title: 'Dumplings', restaurant_id: 'r3'}, {id: 'b4', title: 'Beef noodles too', restaurant_id: 'r3'}]}");
        // Location permission is granted for every test; the permission test denies it again
        // before its own search.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The location service is hosted once per test, before any screen is built.
        hostBoundService(MyLocationService.class);
    }

    /**
     * Builds and fully sets up SearchActivity with the caller's intent, retargeted here to
     * SearchActivity so callers pass only extras, then settles so the first results are in before
     * the caller looks.
     */
    private static SearchActivity openSearch(Intent intent) throws Exception {
        // a person touches the screen, so a cleared focus goes nowhere
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        settle();
        return activity;
    }

    /**
     * Joins the titles in blog_list's adapter in list order, each followed by ';', so an empty
     * list gives "" and two posts give "A;B;"; it settles first, so callers can read it straight
     * after a click that starts a search.
     */
    private static String titles(Activity activity) throws Exception {
        settle();
        ListView list = activity.findViewById(R.id.blog_list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((BlogPostModel) list.getAdapter().getItem(i)).getTitle()).append(';');
        }
        return titles.toString();
    }

    /** Searches beef near Ximen, then filters it to the nearest first within the smallest range. */
    private static SearchActivity searchAndFilter() throws Exception {
        // Searches "beef" near Ximen; both beef posts match by title, b1 at r1 (25.033,121.565)
        // and b4 at r3 (25.042,121.507).
        SearchActivity activity = openSearch(new Intent());
        ((SearchView) activity.findViewById(R.id.food_search_view)).setQuery("beef", false);
        ((SearchView) activity.findViewById(R.id.place_search_view)).setQuery("Ximen", false);
        activity.findViewById(R.id.send_button).performClick();
        // With no filter yet both posts are listed, b1 first.
        assertEquals("Beef noodles;Beef noodles too;", titles(activity));

        // The filter dialog opens from the action_search menu item and is read back as the latest
        // AlertDialog.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) filter.findViewById(R.id.sort_spinner)).setSelection(1);
        ((Spinner) filter.findViewById(R.id.distance_spinner)).setSelection(0);
        // Sort position 1 and distance position 0 are applied with the positive button. Ximen is
        // at 25.0421,121.5081: r3 is about 0.1 km away (0.0011° of longitude is about 110 m at
        // this latitude), r1 about 5.8 km (0.057° east and 0.009° north), so only b4 stays within
        // the smallest range.
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Beef noodles too;", titles(activity));
        return activity;
    }

    @Test
    public void findsFoodNearAPlaceSortedWithinARangeAndOnTheMap() throws Exception {
        SearchActivity activity = searchAndFilter();

        // Switching to the map places the search's posts at their restaurants' coordinates; the
        // marker list is read from the toString of the child fragment tagged "map", and both beef
        // posts appear in it.
        activity.findViewById(R.id.switch_to_map).performClick();
        settle();
        MapListFragment map = (MapListFragment) activity.getSupportFragmentManager().findFragmentByTag("MapListFragment");
        assertTrue(map.getChildFragmentManager().findFragmentByTag("map").toString().contains("markers [Beef noodles at 25.033,121.565, Beef noodles too at 25.042,121.507]"));
        // The keyword carries over to the map's own search field and back to the result list's
        // field when switching to the list again.
        SearchView mapField = activity.findViewById(R.id.map_search_view);
        assertTrue(mapField.isShown());
        assertEquals("beef", mapField.getQuery().toString());
        activity.findViewById(R.id.switch_to_list).performClick();
        assertEquals("beef", ((SearchView) activity.findViewById(R.id.result_search_view)).getQuery().toString());
    }

    @Test
    public void theFilterWorksBeforeTheLocationPermissionIsGranted() throws Exception {
        // Location is denied before the same search and filter; searchAndFilter's assertions still
        // pass, showing the range is measured from Ximen with no device position needed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        searchAndFilter();
    }

    @Test
    public void keywordsVoiceAndAMapPointFillTheSearchAndHistoryIsKept() throws Exception {
        SearchActivity activity = openSearch(new Intent());
        ListView keywords = activity.findViewById(R.id.food_list);
        // The second keyword in food_list is Dumplings: clicking it searches at once, lists b3
        // alone, and leaves it as the only entry in the search history.
        shadowOf(keywords).performItemClick(1);
        assertEquals("Dumplings;", titles(activity));
        assertEquals("[Dumplings]", SearchHistory.getKeywords().toString());

        activity.onBackPressed();
        settle();
        activity.findViewById(R.id.voice_icon).performClick();
        // The voice icon starts an activity for result with request code 4387; its reply's
        // "result" extra is a JSON object whose location and keywords are searched together.
        ShadowActivity.IntentForResult voice = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4387, voice.requestCode);
        shadowOf(activity).receiveResult(voice.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"location\":\"Chihkan Tower\",\"keywords\":\"rice\",\"rawStr\":\"x\"}"));
        // "rice" near Chihkan Tower gives only Milkfish rice, post b2 at r2 in 台南市.
        assertEquals("Milkfish rice;", titles(activity));

        activity.onBackPressed();
        settle();
        // Focusing the place field shows place_list; its second item starts a point pick with
        // request code 1282, answered here with r2's own coordinates 22.99,120.2.
        activity.findViewById(R.id.place_search_view).requestFocus();
        settle();
        shadowOf((ListView) activity.findViewById(R.id.place_list)).performItemClick(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1282, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("result_latlng_key", "22.99,120.2"));
        ((SearchView) activity.findViewById(R.id.food_search_view)).setQuery("", false);
        // With the keyword cleared, sending searches by the picked point alone; only b2 is listed,
        // since r1 and r3 lie about 2° of latitude, over 200 km, further north.
        activity.findViewById(R.id.send_button).performClick();
        assertEquals("Milkfish rice;", titles(activity));

        // A search can also arrive in the starting intent as mode 1 with query_key and
        // place_string; no title contains "sushi", so the list is empty and empty_text is shown.
        SearchActivity started = openSearch(new Intent().putExtra("mode", 1).putExtra("query_key", "sushi").putExtra("place_string", "Ximen"));
        assertEquals("", titles(started));
        assertEquals(View.VISIBLE, started.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void searchBlogFindsPostsForTheQueryAndItsKeywordsSearchAgain() throws Exception {
        // ACTION_SEARCH with a "query" extra makes SearchBlogActivity list the posts whose titles
        // contain it, both noodle posts here, and use the query as the action bar title.
        SearchBlogActivity found = Robolectric.buildActivity(SearchBlogActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra("query", "noodles")).setup().get();
        assertEquals("Beef noodles;Beef noodles too;", titles(found));
        assertEquals("noodles", found.getSupportActionBar().getTitle());

        // Started with no search, it lists keywords in search_keywork_list; clicking the first
        // starts a fresh ACTION_SEARCH for "Beef noodles" instead of filtering in place.
        SearchBlogActivity start = Robolectric.buildActivity(SearchBlogActivity.class).setup().get();
        settle();
        shadowOf((ListView) start.findViewById(R.id.search_keywork_list)).performItemClick(0);
        Intent again = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, again.getAction());
        assertEquals("Beef noodles", again.getStringExtra("query"));
    }

    @Test
    public void theMapSearchPicksAFoundPlaceOrCancels() throws Exception {
        SearchMapActivity activity = Robolectric.buildActivity(SearchMapActivity.class).setup().get();
        settle();
        // The search icon opens search_box; the keyboard's search action sends a text search, and
        // the test waits until the server has logged it before settling.
        activity.findViewById(R.id.search_icon).performClick();
        TextView box = activity.findViewById(R.id.search_box);
        box.setText("Ximen");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        await(() -> server.getRequests().stream().anyMatch(r -> r.contains("textsearch")));
        settle();
        // search_button finishes with RESULT_OK and the found place as "lat,lng" in
        // result_latlng_key, Ximen's coordinates from setUp.
        activity.findViewById(R.id.search_button).performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("25.0421,121.5081", shadowOf(activity).getResultIntent().getStringExtra("result_latlng_key"));

        SearchMapActivity cancelled = Robolectric.buildActivity(SearchMapActivity.class).setup().get();
        settle();
        // Back without picking finishes with RESULT_CANCELED.
        cancelled.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void aTapOnTheMapPicksThePointUnderIt() throws Exception {
        SearchMapActivity activity = Robolectric.buildActivity(SearchMapActivity.class).setup().get();
        settle();
        // The tap goes to the view of the map fragment, at half its height and 100 dp right of its
        // centre.
        View map = activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment).getView();
        // 100 dp right of the centre; at zoom 15 the world is 256 * 2^15 dp wide
        float x = map.getWidth() / 2f + 100 * map.getResources().getDisplayMetrics().density;
        // Touch coordinates are in pixels, hence the density factor above; down and up 10 ms apart
        // at one spot make a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, map.getHeight() / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, map.getHeight() / 2f, 0));
        settle();
        activity.findViewById(R.id.search_button).performClick();
        settle();
        String[] latLng = shadowOf(activity).getResultIntent().getStringExtra("result_latlng_key").split(",");
        // The latitude stays the centre's because the tap is at half the height. Longitude moves
        // by 100 dp out of the world's width: 256 × 32768 = 8388608 dp spans 360°, so 100 dp is
        // 36000 / 8388608 ≈ 0.0042915°, giving about 121.555455.
        assertEquals(25.045481, Double.parseDouble(latLng[0]), 1e-6);
        assertEquals(121.551163 + 100 * 360 / (256 * Math.pow(2, 15)), Double.parseDouble(latLng[1]), 1e-6);
    }

    @Test
    public void aSuggestedPlaceMovesTheMapToIt() throws Exception {
        SearchMapActivity activity = Robolectric.buildActivity(SearchMapActivity.class).setup().get();
        settle();
        activity.findViewById(R.id.search_icon).performClick();
        AutoCompleteTextView box = activity.findViewById(R.id.search_box);
        // Typing "Xi" asks for suggestions; the wait ends once exactly one is listed, Ximen being
        // the only place that starts with those letters.
        box.setText("Xi");
        await(() -> box.getAdapter().getCount() == 1);
        // The item listener is invoked directly for position 0, which sends a details request for
        // placeid=Ximen that the test waits for.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        await(() -> server.getRequests().stream().anyMatch(r -> r.contains("details/json?placeid=Ximen")));
        settle();
        activity.findViewById(R.id.search_button).performClick();
        settle();
        assertEquals("25.0421,121.5081", shadowOf(activity).getResultIntent().getStringExtra("result_latlng_key"));

        // a place's details without its location say so
        activity.onApiEvent(com.quatelin.framework.ApiEventSource.ApiEventType.SUCCESS, com.google.gson.JsonParser.parseString("{name: 'Nowhere'}"));
        // Details carrying only a name, with no location, make the activity show the not-found
        // toast.
        settle();
        assertEquals("No such place was found", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placePickListsNearbyPlacesFiltersThemAndPicksOne() throws Exception {
        PlacePickActivity activity = Robolectric.buildActivity(PlacePickActivity.class).setup().get();
        settle();
        ListView list = activity.findViewById(R.id.place_list);
        // PlacePickActivity lists all three places as soon as it starts.
        assertEquals(3, list.getAdapter().getCount());
        ((SearchView) activity.findViewById(R.id.action_search)).setQuery("101", false);
        // The query is set without submitting; the main looper's clock is moved on 300 ms so work
        // posted with up to that delay runs, then the test waits for the list to show two entries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        await(() -> list.getAdapter().getCount() == 2);
        // Clicking the first entry finishes with RESULT_OK and the chosen PlaceModel, Taipei 101,
        // as the parcelable "selected_place".
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Taipei 101", ((PlaceModel) shadowOf(activity).getResultIntent().getParcelableExtra("selected_place")).getName());
    }
}
