/*
 * Sends one reader action on a post to the server and ignores the outcome. The action number goes
 * as a decimal string, so 8 becomes "8", and the tracking id is added only when it is not null.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Context;

import com.quatelin.taipeifoodblogs.api.RetrofitHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tells the server what the reader did with a post (the action code, such as 3 for its deal, 5 for
 * opening it from a notification, 8 for a phone call), with the post's tracking id.
 */
public class BlogEventTracker {
    public static void track(Context context, String blogId, String trackingId, int action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Integer.toString(action));
        if (trackingId != null) {
            params.put("tracking_id", trackingId);
        }
        // Both callbacks are empty: a failed or rejected report is dropped with no retry and no
        // message.
        RetrofitHelper.getService().trackBlogEvent(blogId, params).enqueue(new Callback<com.quatelin.models.ApiModels.ServerResponse>() {
            @Override
            public void onResponse(Call<com.quatelin.models.ApiModels.ServerResponse> call, Response<com.quatelin.models.ApiModels.ServerResponse> response) {
            }

            @Override
            public void onFailure(Call<com.quatelin.models.ApiModels.ServerResponse> call, Throwable t) {
            }
        });
    }
}
