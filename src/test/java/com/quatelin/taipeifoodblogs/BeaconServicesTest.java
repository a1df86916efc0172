/*
 * Runs the beacon IntentServices directly under Robolectric against a beacon report server started
 * for each test and named through the "beacon.server" property. The tests then read the reports
 * and raw requests that server recorded. One test checks the fields of a sighting report. The
 * other checks Bluetooth on and off reports, and that a send that failed is not sent again.
 */
package com.quatelin.taipeifoodblogs;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.quatelin.taipeifoodblogs.utils.SpHelper;
import com.wellavex.CyBcnService;
import com.wellavex.DataTransferService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.BeaconServer;

import static org.junit.Assert.assertEquals;

/** The beacon services report to the beacon report server, named by the setting "beacon.server". */
public class BeaconServicesTest extends AppTestBase {
    private BeaconServer beacons;

    @Before
    public void startBeaconServer() throws Exception {
        // Port 0 picks a free port; its URL becomes the beacon.server setting for this test.
        beacons = BeaconServer.start(0);
        System.setProperty("beacon.server", beacons.getUrl());
    }

    @After
    public void stopBeaconServer() {
        beacons.stop();
    }

    private static void run(Class<? extends IntentService> service, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), service);
        // The report arrives asynchronously, so each run is followed by an await on the server
        // instead of asserting at once.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** Checks the device and app fields every report carries. */
    private static void assertFromThisApp(JsonObject report) {
        // The id has to equal the installation UUID the app keeps in its default preferences.
        assertEquals(SpHelper.getDefaultSp().getString("installation_uuid", null), report.get("id").getAsString());
        assertEquals("com.quatelin.taipeifoodblogs", report.get("package").getAsString());
        assertEquals("7.0.3", report.get("version").getAsString());
        assertEquals(true, report.get("flag").getAsBoolean());
    }

    @Test
    public void aBeaconSightingIsReported() throws Exception {
        // The extras carry the sighting; "inNout" reaches the server renamed as "inout".
        run(CyBcnService.class, new Intent().putExtra("UUID", "f7826da6-4fa2-4e98-8024-bc5b71e0893e")
                .putExtra("major", 12).putExtra("minor", 34).putExtra("inNout", 1));
        await(() -> beacons.getReports().size() == 1);

        JsonObject report = beacons.getReports().get(0);
        assertEquals("beacon", report.get("kind").getAsString());
        assertFromThisApp(report);
        assertEquals("f7826da6-4fa2-4e98-8024-bc5b71e0893e", report.get("uuid").getAsString());
        assertEquals(12, report.get("major").getAsInt());
        assertEquals(34, report.get("minor").getAsInt());
        assertEquals(1, report.get("inout").getAsInt());
    }

    @Test
    public void bluetoothStateIsReportedAndAFailedSendIsDropped() throws Exception {
        // With the adapter disabled, the first data report carries bluetooth 0.
        BluetoothAdapter.getDefaultAdapter().disable();
        // A failing server records the request but stores no report, so the test waits on requests
        // instead of reports.
        beacons.setFailing(true);
        run(DataTransferService.class, new Intent());
        await(() -> beacons.getRequests().size() == 1);

        beacons.setFailing(false);
        run(DataTransferService.class, new Intent());
        // After the failed attempt only one report arrives, so report 0 comes from the second run
        // and the failed one was not sent again.
        await(() -> beacons.getReports().size() == 1);
        BluetoothAdapter.getDefaultAdapter().enable();
        run(DataTransferService.class, new Intent());
        await(() -> beacons.getReports().size() == 2);

        JsonObject off = beacons.getReports().get(0);
        assertEquals("data", off.get("kind").getAsString());
        assertFromThisApp(off);
        assertEquals(0, off.get("mode").getAsInt());
        assertEquals(0, off.get("bluetooth").getAsInt());
        // The adapter was enabled before the third run, so its report carries 1.
        assertEquals(1, beacons.getReports().get(1).get("bluetooth").getAsInt());
    }
}
