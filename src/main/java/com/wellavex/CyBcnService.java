/*
 * Handles each incoming intent on the IntentService worker thread, reading a beacon's UUID, major,
 * minor and in/out values from its extras and sending them through a BeaconReporter. The report
 * also carries the device id and the app's package name and version. Exceptions raised while
 * building or sending the report are printed and the report is dropped.
 */
package com.wellavex;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CyBcnService extends IntentService {

    /**
     * These are static, so they are shared by all instances and hold the values of the last intent
     * handled.
     */
    private static String uuid;
    private static int major;
    private static int minor;
    private static int inOut;

    public CyBcnService() {
        super("CyBcnService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        uuid = intent.getExtras().getString("UUID");
        major = intent.getExtras().getInt("major");
        minor = intent.getExtras().getInt("minor");
        // The in/out value is stored under the key "inNout"; Bundle.getInt yields 0 when a key is
        // absent.
        inOut = intent.getExtras().getInt("inNout");
        try {
            String deviceId = BeaconReporter.getIdProvider(getApplicationContext()).getId();
            BeaconReporter reporter = new BeaconReporter();
            reporter.setId(deviceId);
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            reporter.setPackageInfo(getPackageName(), info.versionName);
            reporter.setBeacon(uuid, major, minor);
            reporter.setFlag(true);
            reporter.setInOut(inOut);
            reporter.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
