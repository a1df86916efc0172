/*
 * Drives MainActivity through Robolectric lifecycles and checks the startup it performs. It covers
 * the splash dialog, and a React context with three native modules and exactly one view manager.
 * It checks that a push token goes to the inherited server only until a stored flag records
 * success. It also checks that players inside GliaPlayerView follow the activity's pause and
 * resume. Each test builds its own activity, while the server and the await and settle helpers
 * come from AppTestBase.
 */
package com.quatelin.taipeifoodblogs;

import android.app.Dialog;
import android.view.ContextThemeWrapper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quatelin.taipeifoodblogs.react.GliaPlayerView;
import com.quatelin.taipeifoodblogs.react.GliaPlayerViewManager;
import com.quatelin.taipeifoodblogs.utils.SpHelper;
import com.syviria.gliaplayer.GliaPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Looked up through the application singleton on every call, so tests see whatever React
     * context the last set-up activity left on that manager.
     */
    private ReactInstanceManager reactInstanceManager() {
        return MainApplication.getInstance().getReactNativeHost().getReactInstanceManager();
    }

    @Test
    public void startShowsSplashAndBuildsTheAppsNativeModulesAndViewManager() {
        Robolectric.buildActivity(MainActivity.class).setup();

        // The splash is taken as the most recently shown dialog; any other dialog opened later
        // during startup would be picked instead.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The theme is read through the dialog's context cast to ContextThemeWrapper, so this cast
        // fails if the splash is built on an unthemed context.
        assertEquals(R.style.SplashTheme, ((ContextThemeWrapper) splash.getContext()).getThemeResId());
        assertNotNull(splash.getWindow().getDecorView().findViewById(android.R.id.content));

        ReactContext context = reactInstanceManager().getCurrentReactContext();
        assertNotNull(context.getNativeModule("NativeUtils"));
        assertNotNull(context.getNativeModule("SharedPref"));
        assertNotNull(context.getNativeModule("PlaceUtils"));
        // Managers are created on demand for this context; exactly one is expected, so registering
        // another manager changes this count.
        List<ViewManager<?, ?>> managers = reactInstanceManager().getOrCreateViewManagers((ReactApplicationContext) context);
        assertEquals(1, managers.size());
        assertEquals("GliaPlayerView", managers.get(0).getName());
    }

    @Test
    public void pushTokenIsRegisteredOnceAndNotAgainOnTheNextStart() throws Exception {
        // The activity is destroyed before the await, so the registration has to complete even
        // after the activity is gone.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        await(() -> SpHelper.getDefaultSp().getBoolean("sent_fcm_token_to_server", false));

        assertEquals(1, server.getRequests().size());
        String uuid = SpHelper.getDefaultSp().getString("installation_uuid", null);
        // The stored token is keyed on the installation_uuid kept in preferences, and the server
        // records this client with device "1".
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), server.getPushTokens().get(uuid).get("push_token"));
        assertEquals("1", server.getPushTokens().get(uuid).get("device"));

        // With the flag already true, a second start must send nothing; settle lets pending work
        // run before the count is checked again.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertEquals(1, server.getRequests().size());
    }

    @Test
    public void failedRegistrationLeavesTheFlagUnsetAndIsRetriedOnTheNextStart() throws Exception {
        // With the server refusing, the request is still made once, and settle after the await
        // lets any late preference write land before the flag is checked.
        server.setFailing(true);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        await(() -> server.getRequests().size() == 1);
        settle();
        assertFalse(SpHelper.getDefaultSp().getBoolean("sent_fcm_token_to_server", false));

        server.setFailing(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> SpHelper.getDefaultSp().getBoolean("sent_fcm_token_to_server", false));
        // Two requests in all: the refused one and the retry made by the second start.
        assertEquals(2, server.getRequests().size());
    }

    @Test
    public void playersPauseAndResumeWithTheActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ReactApplicationContext context = (ReactApplicationContext) reactInstanceManager().getCurrentReactContext();
        GliaPlayerViewManager manager = (GliaPlayerViewManager) reactInstanceManager().getOrCreateViewManagers(context).get(0);
        // The view is made against a ThemedReactContext wrapping the live activity, as the React
        // host would; its first child is the GliaPlayer, whose WebView shadow records pause and
        // resume.
        GliaPlayerView view = manager.createView(new ThemedReactContext(context, controller.get()));
        ShadowWebView player = shadowOf((GliaPlayer) view.getChildAt(0));
        assertFalse(player.wasOnPauseCalled());

        // Nothing is called on the view directly, so the pause has to reach the player through the
        // activity's own lifecycle.
        controller.pause();
        assertTrue(player.wasOnPauseCalled());
        assertFalse(player.wasOnResumeCalled());
        controller.resume();
        assertTrue(player.wasOnResumeCalled());
    }
}
