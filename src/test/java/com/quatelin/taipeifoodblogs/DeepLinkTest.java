/*
 * Checks how links reach the app. The manifest routes site links to DeepLinkActivity and
 * app-scheme links to MainActivity. Both DeepLinkActivity and GetBlogDetailActivity rewrite a site
 * link into an app-scheme VIEW intent for this package and then finish. LINKS pairs each input
 * with its exact expected data string, and route runs one router and returns what it started.
 */
package com.quatelin.taipeifoodblogs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quatelin.taipeifoodblogs.activities.DeepLinkActivity;
import com.quatelin.taipeifoodblogs.activities.GetBlogDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeepLinkTest extends AppTestBase {

    /**
     * Each row holds an input link and its expected rewrite. Blog, post and blog_share paths keep
     * the id before the first dash and add showRestaurant=true. Restaurant paths keep the leading
     * id and the query, and c/list paths become articles. Explore paths map to keyword and
     * cityName, ignoring the list segment and leaving absent values empty. Any other path is
     * URL-encoded into a webview link, and the bare root opens the drawer.
     */
    private static final String[][] LINKS = {
            {"https://foodsite.example/blog/5884c445-some-title", "ifoodietw://ifoodietw/blogs/5884c445?showRestaurant=true"},
            {"https://foodsite.example/post/p1", "ifoodietw://ifoodietw/blogs/p1?showRestaurant=true"},
            {"https://foodsite.example/blog_share/s1", "ifoodietw://ifoodietw/blogs/s1?showRestaurant=true"},
            {"https://foodsite.example/restaurant/123-noodle-shop?show_card=1", "ifoodietw://ifoodietw/restaurants/123?show_card=1"},
            {"https://foodsite.example/restaurant/124", "ifoodietw://ifoodietw/restaurants/124"},
            {"https://foodsite.example/c/list/p77", "ifoodietw://ifoodietw/articles/p77"},
            {"https://foodsite.example/explore/taipei/list/ramen", "ifoodietw://ifoodietw/search/?keyword=ramen&cityName=taipei"},
            {"https://foodsite.example/explore/taipei/daan/list", "ifoodietw://ifoodietw/search/?keyword=daan&cityName=taipei"},
            {"https://foodsite.example/explore/list", "ifoodietw://ifoodietw/search/?keyword=&cityName="},
            {"https://foodsite.example/explore/taipei/daan", "ifoodietw://ifoodietw/search/?keyword=daan&cityName=taipei"},
            {"https://foodsite.example/explore/taipei", "ifoodietw://ifoodietw/search/?keyword=&cityName=taipei"},
            {"https://foodsite.example/about?x=1", "ifoodietw://ifoodietw/webview?uri=https%3A%2F%2Ffoodsite.example%2Fabout%3Fx%3D1"},
            {"https://foodsite.example/", "ifoodietw://ifoodietw/drawer"},
    };

    /**
     * Makes the router the intent's target and runs it. It then requires that the router finished
     * and that the next started intent is a VIEW intent bound to this package.
     */
    private static Intent route(Class<? extends Activity> router, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), router);
        Activity activity = Robolectric.buildActivity(router, intent).setup().get();
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.quatelin.taipeifoodblogs", started.getPackage());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started;
    }

    @Test
    public void siteLinksOpenTheDeepLinkRouterAndItsAppLinksOpenMainActivity() {
        // resolveActivity matches against the manifest's intent filters, so these checks cover
        // declarations rather than routing code.
        ResolveInfo web = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://foodsite.example/blog/b1")), 0);
        assertEquals(DeepLinkActivity.class.getName(), web.activityInfo.name);
        ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("ifoodietw://ifoodietw/blogs/b1")), 0);
        assertEquals(MainActivity.class.getName(), app.activityInfo.name);
    }

    @Test
    public void bothRoutersRewriteEachKindOfLink() {
        for (Class<? extends Activity> router : new Class[] {DeepLinkActivity.class, GetBlogDetailActivity.class}) {
            for (String[] link : LINKS) {
                Intent started = route(router, new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])));
                // The failure message names both the router and the input, so a failing row can be
                // identified.
                assertEquals(router.getSimpleName() + " " + link[0], link[1], started.getDataString());
            }
        }
    }

    @Test
    public void aBlogIdExtraOpensThatBlog() {
        for (Class<? extends Activity> router : new Class[] {DeepLinkActivity.class, GetBlogDetailActivity.class}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://foodsite.example/restaurant/1"));
            // A blog_id extra overrides the link's path: a restaurant link still opens blog b5.
            intent.putExtra("blog_id", "b5");
            assertEquals("ifoodietw://ifoodietw/blogs/b5?showRestaurant=true", route(router, intent).getDataString());
        }
    }
}
