/*
 * Ignores the intent's contents and, for each request, sends one DataReporter report on the worker
 * thread. The report carries the device id, the app's package name and version, mode 0, and a
 * Bluetooth state of 1 or 0. Any exception while gathering or sending is printed and that report
 * is skipped.
 */
package com.wellavex;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DataTransferService extends IntentService {

    public DataTransferService() {
        // This name only labels the worker thread.
        super("CyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String id =
                BeaconReporter.getIdProvider(getApplicationContext()).getId();
            String pkgName = getPackageName();
            PackageManager manager = this.getPackageManager();
            // Flags of 0 ask for the basic package info, which is enough for versionName.
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            DataReporter reporter = new DataReporter();
            reporter.setId(id);
            reporter.setPackageInfo(pkgName, version);
            reporter.setMode(0);
            BluetoothManager bluetoothManager = (BluetoothManager)
                    getSystemService(Context.BLUETOOTH_SERVICE);
            // getAdapter returns null on devices without Bluetooth, so the check below treats that
            // case the same as Bluetooth being switched off.
            BluetoothAdapter adapter = bluetoothManager.getAdapter();
            // Report whether Bluetooth is available and switched on
            if (adapter != null && adapter.isEnabled()) {
                reporter.setBluetoothState(1);
            } else {
                reporter.setBluetoothState(0);
            }
            reporter.setFlag(true);
            reporter.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
