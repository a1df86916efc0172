/*
 * Runs MyLocationService against the shadow LocationManager and the inherited server, whose loaded
 * places answer the geocoding request with a city. Before each test, setUp resets the service's
 * static request state so it behaves as in a fresh process. It also registers a local receiver
 * that collects the three location actions in order. Tests then start or bind the service, feed or
 * withhold a GPS fix, and check the broadcasts, the saved LastKnownLocation, the static
 * locationStatus and the request sent to the geocode path.
 */
package com.quatelin.taipeifoodblogs;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonParser;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyLocationService: a fix from the host, its city through the geocoder, and the local broadcasts. */
public class MyLocationServiceTest extends AppTestBase {
    /**
     * Filled by the receiver registered in setUp, in delivery order; tests clear it between
     * phases.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    /** The service's request state is process-wide; each start here is a new process. */
    private static void newProcess() throws Exception {
        MyLocationService.geocoding = false;
        // lastRequestTime is private, so it is reset by reflection; setLong with a null target
        // works only because the field is static.
        Field last = MyLocationService.class.getDeclaredField("lastRequestTime");
        last.setAccessible(true);
        last.setLong(null, -1);
    }

    @Before
    public void setUp() throws Exception {
        newProcess();
        // The fix in the first test, 22.99,120.2, lies next to Chihkan Tower, so the server's
        // geocoding answer carries that place's city.
        server.load(JsonParser.parseString("{places: [{name: 'Taipei 101', city: '台北市', lat: 25.0339, lng: 121.5645},"
                + "{name: 'Chihkan Tower', city: '台南市', lat: 22.9975, lng: 120.2026}]}").getAsJsonObject());
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted so the service may ask the LocationManager for
        // updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        IntentFilter filter = new IntentFilter("location_action_changed");
        filter.addAction("location_action_timeout");
        filter.addAction("location_city_not_match");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /**
     * The fix is stamped with the current wall clock and elapsed realtime, as a real GPS fix would
     * be. The shadow then hands it to every registered listener.
     */
    private static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    @Test
    public void aFixIsSavedAndACityOtherThanTheCurrentOneIsReported() throws Exception {
        // Binding alone is enough for the service to request a fix.
        Robolectric.buildService(MyLocationService.class).create().bind();
        fix(22.99, 120.2);
        // Two broadcasts in order: changed for the saved fix, then city_not_match with
        // detectedCity 4, because no current city has been stored.
        await(() -> broadcasts.size() == 2);
        assertEquals("location_action_changed", broadcasts.get(0).getAction());
        assertEquals("location_city_not_match", broadcasts.get(1).getAction());
        assertEquals(4, broadcasts.get(1).getIntExtra("detectedCity", -1));
        assertEquals(120.2f, new LastKnownLocation(RuntimeEnvironment.getApplication()).getLongitude(), 0.0001);
        assertEquals(1, MyLocationService.locationStatus);
        // The geocoding request asks for zh-TW and encodes the comma between latitude and
        // longitude as %2C.
        assertTrue(server.getRequests().get(0).startsWith("GET /maps/api/geocode/json?language=zh-TW&latlng=22.99%2C120.2"));

        // in the current city nothing more is said
        broadcasts.clear();
        // Without resetting first, the static request state left by the first service would carry
        // over into the second start.
        newProcess();
        SpHelper.getDefaultSp().edit().putInt("current_city_key", 4).apply();
        Robolectric.buildService(MyLocationService.class).create();
        fix(22.99, 120.2);
        settle();
        // With current_city_key already 4, the same fix produces only the changed broadcast.
        assertEquals(1, broadcasts.size());
        assertEquals("location_action_changed", broadcasts.get(0).getAction());
    }

    @Test
    public void withoutAFixTheRequestTimesOutAfterSevenSeconds() throws Exception {
        Robolectric.buildService(MyLocationService.class).create().startCommand(0, 1);
        // After 6900 ms there is no timeout, but 200 ms more crosses it, so the timeout falls
        // between 6.9 and 7.1 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6900));
        assertTrue(broadcasts.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, broadcasts.size());
        assertEquals("location_action_timeout", broadcasts.get(0).getAction());
        // After a timeout locationStatus is 2, where a fix gave 1, and no location listener stays
        // registered.
        assertEquals(2, MyLocationService.locationStatus);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }
}
