/*
 * Posts a report about a post's restaurant. The constructor puts the type, as a decimal string,
 * and the message into a map that createCall sends with the blog id to reportRestaurant. A
 * successful body is returned as the result, and null otherwise.
 */
package com.quatelin.taipeifoodblogs.api;

import com.quatelin.framework.ApiEventSource;
import com.quatelin.models.ApiModels;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Reports what is wrong with a post's restaurant: the reason's type and the reader's words.
 */
public class ReportRestaurantRequest extends ApiEventSource<ApiModels.ServerResponse> {
    private final String blogId;
    private final Map<String, String> params = new HashMap<>();

    public ReportRestaurantRequest(String blogId, int type, String message) {
        this.blogId = blogId;
        // The type is sent as text; for example, 3 is sent as "3".
        params.put("type", Integer.toString(type));
        params.put("message", message);
    }

    @Override
    protected Call<ApiModels.ServerResponse> createCall() {
        return RetrofitHelper.getService().reportRestaurant(blogId, params);
    }

    @Override
    protected Object getResult(ApiModels.ServerResponse body) {
        return body.success ? body : null;
    }
}
