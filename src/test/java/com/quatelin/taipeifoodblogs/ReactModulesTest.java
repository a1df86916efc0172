/*
 * Starts MainActivity before each test so the React host has a live context, then calls the native
 * modules and the player view manager as JavaScript would. Async results come back through
 * JsPromise, which records a value or a rejection code plus a settled flag that settled polls
 * through await. The tests cover NativeUtils constants, its location settings intent, and AES
 * output checked by decrypting with the JDK, plus SharedPref typed writes and reads. They also
 * cover PlaceUtils lookups from a JSON file named by the places.data property and from
 * HostGeocoder, and GliaPlayerView's slot key, attachment and drop handling.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.quatelin.taipeifoodblogs.react.GliaPlayerView;
import com.quatelin.taipeifoodblogs.react.GliaPlayerViewManager;
import com.quatelin.taipeifoodblogs.react.NativeUtilsModule;
import com.quatelin.taipeifoodblogs.react.PlaceUtilsModule;
import com.quatelin.taipeifoodblogs.react.SharedPrefModule;
import com.quatelin.taipeifoodblogs.utils.SpHelper;
import com.syviria.gliaplayer.GliaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The native modules and the player view as the React host made them and JavaScript calls them. */
@Config(shadows = HostGeocoder.class)
public class ReactModulesTest extends AppTestBase {
    /**
     * Both are set fresh by startApp before every test.
     */
    private MainActivity activity;
    private ReactContext context;

    /** A promise as the JavaScript side holds it: settled once, with a value or a code. */
    private static class JsPromise implements Promise {
        /**
         * volatile because a module may settle the promise on a background thread while the test
         * thread polls.
         */
        volatile boolean settled;
        volatile Object value;
        volatile String code;

        @Override
        public void resolve(Object value) {
            // value is written before the volatile settled flag, so a poller that sees settled
            // true also sees the value.
            this.value = value;
            settled = true;
        }

        @Override
        public void reject(String code, Throwable throwable) {
            this.code = code;
            settled = true;
        }
    }

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    private JsPromise settled(JsPromise promise) throws InterruptedException {
        await(() -> promise.settled);
        return promise;
    }

    @Test
    public void nativeUtilsGivesConstantsOpensLocationSettingsAndEncrypts() throws Exception {
        NativeUtilsModule module = (NativeUtilsModule) context.getNativeModule("NativeUtils");
        Map<String, Object> constants = module.getConstants();
        assertEquals(BuildConfig.VERSION_NAME, constants.get("versionName"));
        assertEquals(BuildConfig.VERSION_CODE, constants.get("versionCode"));
        assertEquals(BuildConfig.APPLICATION_ID, constants.get("applicationId"));
        assertEquals(BuildConfig.BUILD_TYPE, constants.get("buildType"));

        module.openLocationSettings();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());

        JsPromise promise = new JsPromise();
        // 18 characters under NoPadding come back padded with spaces to the next whole block, 32
        // bytes.
        module.encryptAES("0123456789abcdef-x", "secret", "AES/ECB/NoPadding", promise);
        // The key is the passphrase bytes copied into a 32-byte array, the rest left zero, giving
        // an AES-256 key built the way the module must build it.
        byte[] key = new byte[32];
        System.arraycopy("secret".getBytes(), 0, key, 0, 6);
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        String plain = new String(cipher.doFinal(Base64.decode((String) promise.value, 0)), StandardCharsets.UTF_8);
        assertEquals("0123456789abcdef-x              ", plain);

        // GCM: the reader decrypts with the module's zero nonce
        JsPromise sealed = new JsPromise();
        module.encryptAES("hello", "secret", "AES/GCM/NoPadding", sealed);
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        // The tag is 128 bits; "hello" decrypts space-padded to 16 bytes, so the module pads even
        // under GCM.
        gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new javax.crypto.spec.GCMParameterSpec(128, new byte[12]));
        assertEquals("hello           ", new String(gcm.doFinal(Base64.decode((String) sealed.value, 0)), StandardCharsets.UTF_8));

        JsPromise rejected = new JsPromise();
        module.encryptAES("data", "secret", "NoSuchCipher/X/Y", rejected);
        // An unknown transformation is reported as the rejection code "encryption error", not
        // thrown.
        assertEquals("encryption error", rejected.code);
    }

    @Test
    public void sharedPrefStoresWellFormedEntriesAndReadsThemWithDefaults() throws Exception {
        SharedPrefModule module = (SharedPrefModule) context.getNativeModule("SharedPref");
        // Stored beforehand so the Null entry can be seen to remove it.
        SpHelper.getSpWithKey("settings").edit().putString("gone", "x").commit();
        // JavaScript numbers arrive as doubles, so the Int and Long entries exercise the module's
        // conversion; the entry without dataType and the one without key are both skipped.
        module.setItems("settings", JavaOnlyArray.of(
                JavaOnlyMap.of("key", "city", "dataType", "String", "value", "Taipei"),
                JavaOnlyMap.of("key", "zoom", "dataType", "Float", "value", 1.5),
                JavaOnlyMap.of("key", "vip", "dataType", "Boolean", "value", true),
                JavaOnlyMap.of("key", "count", "dataType", "Int", "value", 3.0),
                JavaOnlyMap.of("key", "time", "dataType", "Long", "value", 1700000000000.0),
                JavaOnlyMap.of("key", "gone", "dataType", "Null", "value", null),
                JavaOnlyMap.of("key", "skipped", "value", "no type"),
                JavaOnlyMap.of("dataType", "String", "value", "no key")));

        // Each row is key, read type, default, expected. For example, count was written as Int
        // from 3.0 and reads back as the integer 3, and time reads back as 1700000000000.0. gone
        // was removed by its Null entry, so its default "none" is returned.
        Object[][] reads = {{"city", "String", "-", "Taipei"}, {"zoom", "Float", 0.0, 1.5f}, {"vip", "Boolean", false, true},
                {"count", "Int", 0.0, 3}, {"time", "Long", 0.0, 1700000000000.0}, {"gone", "String", "none", "none"},
                {"skipped", "String", "default", "default"}};
        for (Object[] read : reads) {
            JsPromise promise = new JsPromise();
            module.getItem("settings", (String) read[0], JavaOnlyMap.of("dataType", read[1], "defaultValue", read[2]), promise);
            assertEquals((String) read[0], read[3], promise.value);
        }
        // Items written to a named preferences file do not appear in the default preferences.
        assertFalse(SpHelper.getDefaultSp().contains("city"));

        module.setItems("default", JavaOnlyArray.of(JavaOnlyMap.of("key", "city", "dataType", "String", "value", "Tainan")));
        JsPromise fromDefault = new JsPromise();
        module.getItem("default", "city", JavaOnlyMap.of("dataType", "String", "defaultValue", "-"), fromDefault);
        assertEquals("Tainan", fromDefault.value);

        // A read without defaultValue throws IllegalArgumentException at once, instead of
        // rejecting the promise.
        try {
            module.getItem("default", "city", JavaOnlyMap.of("dataType", "String"), new JsPromise());
            fail("a read without defaultValue must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void placeUtilsFindsPlacesFromTheQueryAndTheGeocoder() throws Exception {
        File places = File.createTempFile("places", ".json");
        Files.writeString(places.toPath(), "[{\"id\":\"p1\",\"name\":\"Raohe Night Market\",\"address\":\"Raohe St, Taipei\",\"lat\":25.05,\"lng\":121.57},"
                + "{\"id\":\"p2\",\"name\":\"Din Tai Fung\",\"address\":\"Xinyi Rd, Taipei\",\"lat\":25.03,\"lng\":121.53}]");
        // The module reads places from the file this property names; it is cleared in finally so
        // the last lookup runs with no data.
        System.setProperty("places.data", places.getPath());
        HostGeocoder.know("Taipei 101", 25.034, 121.5645);
        HostGeocoder.know("Tokyo Tower", 35.6586, 139.7454);
        PlaceUtilsModule module = new PlaceUtilsModule((ReactApplicationContext) context);
        try {
            JsPromise predictions = new JsPromise();
            // "night" matches only Raohe Night Market, ignoring case. Its address is returned as
            // description and its id as placeId.
            module.getAutocompletePredictions("night", predictions);
            ReadableArray array = (ReadableArray) settled(predictions).value;
            assertEquals(1, array.size());
            assertEquals("Raohe Night Market", array.getMap(0).getString("name"));
            assertEquals("Raohe St, Taipei", array.getMap(0).getString("description"));
            assertEquals("p1", array.getMap(0).getString("placeId"));

            // getLatLngByPlaceId is private, so it is reached by reflection.
            Method byId = PlaceUtilsModule.class.getDeclaredMethod("getLatLngByPlaceId", String.class, Promise.class);
            byId.setAccessible(true);
            JsPromise found = new JsPromise();
            byId.invoke(module, "p2", found);
            // A found place resolves to its lat and lng joined by a comma, and an unknown id
            // resolves null rather than rejecting.
            assertEquals("25.03,121.53", settled(found).value);
            JsPromise unknown = new JsPromise();
            byId.invoke(module, "p9", unknown);
            assertNull(settled(unknown).value);

            JsPromise named = new JsPromise();
            module.getLatLngByName("Taipei 101", named);
            assertEquals("25.034,121.5645", settled(named).value);
            JsPromise outside = new JsPromise();
            module.getLatLngByName("Tokyo Tower", outside);
            // A name the geocoder knows can still resolve null: Tokyo Tower does, while Taipei 101
            // gives 25.034,121.5645.
            assertNull(settled(outside).value);
        } finally {
            System.clearProperty("places.data");
        }
        JsPromise failed = new JsPromise();
        new PlaceUtilsModule((ReactApplicationContext) context).getAutocompletePredictions("night", failed);
        // With the property cleared, a fresh module rejects predictions with
        // FETCH_PLACE_PREDICTION_ERROR.
        assertEquals("FETCH_PLACE_PREDICTION_ERROR", settled(failed).code);
    }

    @Test
    public void playerViewTakesItsSlotKeyFollowsAttachmentAndIsDropped() {
        GliaPlayerViewManager manager = new GliaPlayerViewManager();
        GliaPlayerView view = manager.createView(new ThemedReactContext((ReactApplicationContext) context, activity));
        GliaPlayer player = (GliaPlayer) view.getChildAt(0);
        ShadowWebView shadow = shadowOf(player);

        manager.updateProperties(view, JavaOnlyMap.of("slotKey", "slot-1"));
        assertEquals("slot-1", player.getSlotKey());
        // An empty slotKey is ignored and the previous key kept, while a non-empty one replaces
        // it.
        manager.updateProperties(view, JavaOnlyMap.of("slotKey", ""));
        assertEquals("slot-1", player.getSlotKey());
        manager.updateProperties(view, JavaOnlyMap.of("slotKey", "slot-2"));
        assertEquals("slot-2", player.getSlotKey());

        ViewGroup root = activity.findViewById(android.R.id.content);
        // Attaching the view to a window resumes its player, and detaching pauses it.
        root.addView(view);
        assertTrue(shadow.wasOnResumeCalled());
        root.removeView(view);
        assertTrue(shadow.wasOnPauseCalled());

        // Dropping the view removes its player child.
        manager.onDropViewInstance(view);
        assertEquals(0, view.getChildCount());

        GliaPlayerView dropped = manager.createView(new ThemedReactContext((ReactApplicationContext) context, activity));
        ShadowWebView droppedPlayer = shadowOf((GliaPlayer) dropped.getChildAt(0));
        manager.onDropViewInstance(dropped);
        // A dropped view must no longer be reached by onPauseAll, so its player sees no pause.
        GliaPlayerView.onPauseAll();
        assertFalse(droppedPlayer.wasOnPauseCalled());
    }
}
