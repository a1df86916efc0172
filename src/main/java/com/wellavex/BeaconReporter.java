/*
 * Builds one JSON report of a beacon sighting and posts it synchronously with OkHttp. Callers fill
 * the report through the setters, then call send, which posts to "/beacon" on the server. Each
 * setter writes into the shared report object, and a later call overwrites the same keys.
 * getIdProvider supplies the installation id for setId. send blocks on the network, so on Android
 * it must run off the main thread.
 */
package com.wellavex;

import android.content.Context;

import com.quatelin.taipeifoodblogs.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reports one beacon sighting (the beacon, whether the device came in or went out, and which app
 * and device saw it) to the beacon report server. The system property "beacon.server" points it at
 * another server than SERVER.
 */
public class BeaconReporter {
    public static final String SERVER = "https://beacon.example";

    /** Gives the id the reports name this device by. */
    public interface IdProvider {
        String getId();
    }

    /**
     * One report per instance. Fields persist between sends, so reusing an instance resends
     * earlier values unless they are overwritten.
     */
    protected final JSONObject report = new JSONObject();

    /** The device is named by this installation's id, the one the app registers for push messages. */
    public static IdProvider getIdProvider(Context context) {
        // The lambda reads the installation id each time getId is called, not once at creation.
        return () -> Utils.getInstallationUUID(context);
    }

    public void setId(String id) throws JSONException {
        report.put("id", id);
    }

    public void setPackageInfo(String packageName, String version) throws JSONException {
        report.put("package", packageName).put("version", version);
    }

    /**
     * major and minor go into the JSON as numbers; uuid is stored as given.
     */
    public void setBeacon(String uuid, int major, int minor) throws JSONException {
        report.put("uuid", uuid).put("major", major).put("minor", minor);
    }

    public void setFlag(boolean flag) throws JSONException {
        report.put("flag", flag);
    }

    public void setInOut(int inOut) throws JSONException {
        report.put("inout", inOut);
    }

    public void send() throws IOException {
        post("/beacon");
    }

    /** Posts the report as JSON; any answer but 2xx is an IOException. */
    protected void post(String path) throws IOException {
        // The base URL is the "beacon.server" property if set, or SERVER otherwise, with the path
        // appended directly. A base ending in a slash therefore produces a double slash.
        Request request = new Request.Builder().url(System.getProperty("beacon.server", SERVER) + path)
                .post(RequestBody.create(report.toString(), MediaType.get("application/json"))).build();
        // try-with-resources closes the response in every case, including when the exception below
        // is thrown. A new OkHttpClient is built for each post.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // isSuccessful is true only for codes 200–299; a 404, for example, throws "report
            // refused: HTTP 404".
            if (!response.isSuccessful()) {
                throw new IOException("report refused: HTTP " + response.code());
            }
        }
    }
}
