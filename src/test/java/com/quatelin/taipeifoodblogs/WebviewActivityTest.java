/*
 * Tests WebviewActivity, which loads the "url" extra into its WebView, shows the "title" extra in
 * the action bar, and offers a menu to go back, go forward, refresh, share and copy the link.
 * ShadowWebView records loads and back/forward calls, so the tests check those records instead of
 * rendered pages. Which share items are visible depends on which apps are installed. Links
 * followed from the page are either loaded in place or, for store pages, sent out as market
 * intents that also close the activity.
 */
package com.quatelin.taipeifoodblogs;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebviewActivityTest extends AppTestBase {

    /**
     * The title is optional: null leaves the extra out, which exercises the untitled share text.
     * Idling the main looper runs anything posted during setup before a test reads the WebView.
     */
    private static WebviewActivity open(String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", url);
        if (title != null) {
            intent.putExtra("title", title);
        }
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void loadsTheUrlAndItsMenuNavigatesSharesAndCopiesTheLink() {
        // Only this package is installed, so its share item is visible while the blog_share_line
        // item stays hidden.
        installApp("com.facebook.katana");
        WebviewActivity activity = open("file:///tmp/page.html", "Local page");
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("file:///tmp/page.html", shadow.getLastLoadedUrl());
        assertEquals("Local page", activity.getSupportActionBar().getTitle());
        RoboMenu menu = new RoboMenu(activity);
        // The menu is inflated by hand into a RoboMenu, so item visibility can be read without
        // showing an action bar.
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.blog_share_fb).isVisible());
        assertFalse(menu.findItem(R.id.blog_share_line).isVisible());

        // Two history entries give goBack and goForward something to act on. Each click is counted
        // exactly once.
        shadow.pushEntryToHistory("file:///tmp/page.html");
        shadow.pushEntryToHistory("file:///tmp/next.html");
        shadowOf(activity).clickMenuItem(R.id.action_back);
        assertEquals(1, shadow.getGoBackInvocations());
        shadowOf(activity).clickMenuItem(R.id.action_forward);
        assertEquals(1, shadow.getGoForwardInvocations());
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Refresh reloads the current URL, so the last loaded URL equals webView.getUrl().
        assertEquals(webView.getUrl(), shadow.getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(R.id.blog_share_fb);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", share.getPackage());
        // The shared text is the title, a newline, then the URL. The intent is aimed at the
        // installed package.
        assertEquals("Local page\nfile:///tmp/page.html", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.blog_copy_link);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("file:///tmp/page.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying puts the URL in the first clip item and confirms it with a toast.
        assertEquals(activity.getString(R.string.share_copy_link_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingWithoutATitleSendsTheNewlineAndTheLinkToAnyApp() {
        WebviewActivity activity = open("https://foodsite.example/page", null);
        shadowOf(activity).clickMenuItem(R.id.blog_share_others);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // With no title, the text still starts with the newline. The share goes through a chooser,
        // which wraps the real intent in EXTRA_INTENT.
        assertEquals("\nhttps://foodsite.example/page", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storeLinksLeaveForTheMarketAndOtherLinksLoadInPlace() {
        WebviewActivity activity = open("https://foodsite.example/page", "Page");
        WebView webView = activity.findViewById(R.id.webview);
        // The test calls the WebViewClient hook directly, as a tapped link would. An ordinary link
        // is loaded into the same WebView, and the activity stays open.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://foodsite.example/next");
        assertEquals("https://foodsite.example/next", shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=app");
        assertEquals("market://details?id=app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
