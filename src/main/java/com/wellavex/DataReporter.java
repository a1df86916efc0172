/*
 * Adds the reporting mode and the Bluetooth state to the inherited report, then posts it to
 * "/data". Call both setters before send, because they only put fields into the report.
 */
package com.wellavex;

import org.json.JSONException;

import java.io.IOException;

/**
 * Reports the device's Bluetooth state and the reporting mode to the beacon report server, with
 * the same device and app fields as a beacon report.
 */
public class DataReporter extends BeaconReporter {

    public void setMode(int mode) throws JSONException {
        report.put("mode", mode);
    }

    public void setBluetoothState(int state) throws JSONException {
        report.put("bluetooth", state);
    }

    @Override
    public void send() throws IOException {
        post("/data");
    }
}
