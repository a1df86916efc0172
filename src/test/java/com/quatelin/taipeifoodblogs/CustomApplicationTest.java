/*
 * Starts the app on a shared-preferences file that is written before the application object
 * exists. @LazyApplication allows this by deferring creation until
 * RuntimeEnvironment.getApplication() is first called. The tests check four things: a one-time
 * clearing of old preferences, and a fresh installation uuid that push-token registration later
 * sends; that a second onCreate keeps what the first stored; the switch to debug mode on a
 * debuggable build; and that the tracker is cached.
 */
package com.quatelin.taipeifoodblogs;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.google.android.gms.analytics.Tracker;
import com.quatelin.framework.FrameworkConfig;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** CustomApplication's start-up, run by MainApplication on preferences an older install left. */
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CustomApplicationTest extends AppTestBase {

    /**
     * Writes the default preferences XML into shared_prefs under the temp data directory, and only
     * then asks for the application, so its onCreate reads these values. The xml argument holds
     * the entries placed inside the map element.
     */
    private static Application startWithStoredPreferences(String xml) throws Exception {
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.quatelin.taipeifoodblogs-dataDir")
                .resolve("shared_prefs");
        Files.createDirectories(prefs);
        Files.writeString(prefs.resolve("com.quatelin.taipeifoodblogs_preferences.xml"),
                "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>" + xml + "</map>");
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstStartClearsOldPreferencesOnceAndTheUuidIsWhatTheTokenRegistrationSends() throws Exception {
        Application app = startWithStoredPreferences("<string name=\"installation_uuid\">old-install</string>"
                + "<boolean name=\"sent_fcm_token_to_server\" value=\"true\" />");
        // CustomApplication and MainApplication are expected to hand out the same instance.
        assertSame(CustomApplication.getInstance(), MainApplication.getInstance());
        SharedPreferences sp = SpHelper.getDefaultSp();
        // The clearing flag is now set, and both the old sent-token flag and the old uuid are
        // gone, so a stale install cannot skip token registration.
        assertTrue(sp.getBoolean("sp_cleared_2004_01_10", false));
        assertFalse(sp.contains("sent_fcm_token_to_server"));
        String uuid = sp.getString("installation_uuid", null);
        assertNotNull(uuid);
        assertFalse(uuid.equals("old-install"));

        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting MainActivity is what triggers token registration, and the server's push tokens
        // end up keyed by the new uuid.
        await(() -> sp.getBoolean("sent_fcm_token_to_server", false));
        assertEquals(uuid, server.getPushTokens().keySet().iterator().next());

        // the next start of the process, on what this one stored
        app.onCreate();
        assertEquals(uuid, sp.getString("installation_uuid", null));
        assertTrue(sp.getBoolean("sent_fcm_token_to_server", false));
    }

    @Test
    public void aResetInstallKeepsItsPreferencesAndADebuggableBuildSwitchesTheFrameworkToDebug() throws Exception {
        Application app = startWithStoredPreferences("<boolean name=\"sp_cleared_2004_01_10\" value=\"true\" />"
                + "<string name=\"installation_uuid\">kept</string><boolean name=\"allow_send_notification\" value=\"false\" />");
        // With the clearing flag already present nothing is wiped, so both the uuid and the
        // notification opt-out survive.
        assertEquals("kept", SpHelper.getDefaultSp().getString("installation_uuid", null));
        assertFalse(SpHelper.getDefaultSp().getBoolean("allow_send_notification", true));
        assertFalse(FrameworkConfig.debuggable);

        // Setting FLAG_DEBUGGABLE on the app info and running onCreate again stands in for a
        // debuggable build.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        app.onCreate();
        assertTrue(FrameworkConfig.debuggable);
        assertTrue(MainApplication.sIsDebug);
        // FrameworkConfig.debuggable is static, so it is reset to keep it from carrying into later
        // tests in the same JVM.
        FrameworkConfig.debuggable = false;
    }

    @Test
    public void theAppTrackerIsBuiltOnceFromItsConfiguration() throws Exception {
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        Tracker tracker = app.getTracker(CustomApplication.TrackerId.APP_TRACKER);
        // A second getTracker call for the same id returns the cached instance.
        assertSame(tracker, app.getTracker(CustomApplication.TrackerId.APP_TRACKER));
        // "&tid" is the tracking-id field the analytics Tracker holds.
        assertEquals("UA-00000000-1", tracker.get("&tid"));
    }
}
