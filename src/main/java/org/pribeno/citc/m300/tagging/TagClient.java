/*
 * Sends a sentence to the tag server as a URL-encoded form and returns the server's JSON text
 * unchanged. On a network failure, an answer other than 2xx or a URL that will not parse, it
 * instead returns JSON built here, with empty "location" and "keywords" and the sentence as
 * "rawStr". The caller gets JSON text in both cases and cannot tell them apart except by the empty
 * fields.
 */
package org.pribeno.citc.m300.tagging;

import android.util.Log;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asks the tag server to tag a recognised sentence. The answer is the server's JSON text, with
 * "location", "keywords" and "rawStr". It runs on an AsyncTask, where a thrown exception would end
 * the app, so a failed request answers the sentence untagged instead.
 */
public class TagClient {

    /** Posts the user id and sentence as a form; any answer but 2xx counts as failed. */
    public String requestTags(String serverUrl, String userId, String text) {
        try {
            // A null user id is sent as an empty userid field. The text is encoded as given, so it
            // must be non-null.
            String form = "userid=" + URLEncoder.encode(userId == null ? "" : userId, "UTF-8")
                    + "&text=" + URLEncoder.encode(text, "UTF-8");
            // A URL the builder cannot parse throws IllegalArgumentException, which the catch
            // below answers untagged.
            Request request = new Request.Builder().url(serverUrl)
                    .post(RequestBody.create(form, MediaType.get("application/x-www-form-urlencoded"))).build();
            // A new client is built for every call, and try-with-resources closes the response on
            // both the success and the error path.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    // Turning a non-2xx status into an IOException sends it down the same untagged
                    // path as a network failure.
                    throw new IOException("tag server answered HTTP " + response.code());
                }
                return response.body().string();
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e("TAGGING", "tag server failed: " + e);
            // For the text "hello" this gives {"location":"","keywords":"","rawStr":"hello"}.
            JsonObject untagged = new JsonObject();
            untagged.addProperty("location", "");
            untagged.addProperty("keywords", "");
            untagged.addProperty("rawStr", text);
            return untagged.toString();
        }
    }
}
