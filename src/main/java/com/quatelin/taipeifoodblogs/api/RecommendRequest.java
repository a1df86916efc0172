/*
 * Sends a recommend or an unrecommend call for a post, chosen by the flag given at construction. A
 * successful body is itself the result; an unsuccessful one gives null.
 */
package com.quatelin.taipeifoodblogs.api;

import com.quatelin.framework.ApiEventSource;
import com.quatelin.models.ApiModels;

import retrofit2.Call;

/**
 * Recommends a post for the signed-in user, or takes the recommendation back.
 */
public class RecommendRequest extends ApiEventSource<ApiModels.ServerResponse> {
    private final String blogId;
    private final boolean recommend;

    public RecommendRequest(String blogId, boolean recommend) {
        this.blogId = blogId;
        this.recommend = recommend;
    }

    @Override
    protected Call<ApiModels.ServerResponse> createCall() {
        // true calls recommend and false calls unrecommend, both with the same blog id.
        return recommend ? RetrofitHelper.getService().recommend(blogId) : RetrofitHelper.getService().unrecommend(blogId);
    }

    @Override
    protected Object getResult(ApiModels.ServerResponse body) {
        return body.success ? body : null;
    }
}
