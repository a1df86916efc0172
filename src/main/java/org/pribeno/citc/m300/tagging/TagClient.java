package org.pribeno.citc.m300.tagging;

import android.util.Log;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Asks the tag server to tag a recognised sentence. The answer is the server's JSON text, with
 * "location", "keywords" and "rawStr". It runs on an AsyncTask, where a thrown exception would end
 * the app, so a failed request answers the sentence untagged instead.
 */
public class TagClient {

    /** Posts the user id and sentence as a form; any answer but 2xx counts as failed. */
    public String requestTags(String serverUrl, String userId, String text) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                String form = "userid=" + URLEncoder.encode(userId == null ? "" : userId, "UTF-8")
                        + "&text=" + URLEncoder.encode(text, "UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("tag server answered HTTP " + connection.getResponseCode());
                }
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        answer.write(buffer, 0, n);
                    }
                }
                return answer.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("TAGGING", "tag server failed: " + e);
            JsonObject untagged = new JsonObject();
            untagged.addProperty("location", "");
            untagged.addProperty("keywords", "");
            untagged.addProperty("rawStr", text);
            return untagged.toString();
        }
    }
}
