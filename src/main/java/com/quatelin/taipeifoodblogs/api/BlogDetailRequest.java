/*
 * Fetches a single blog post by id through the main service. getResult hands the response's post
 * on when success is true, and null otherwise.
 */
package com.quatelin.taipeifoodblogs.api;

import com.quatelin.framework.ApiEventSource;
import com.quatelin.models.ApiModels;

import retrofit2.Call;

/**
 * A blog post by its id. SUCCESS hands on the BlogPostModel.
 */
public class BlogDetailRequest extends ApiEventSource<ApiModels.BlogDetailResponse> {
    private final String blogId;

    public BlogDetailRequest(String blogId) {
        this.blogId = blogId;
    }

    @Override
    protected Call<ApiModels.BlogDetailResponse> createCall() {
        return RetrofitHelper.getService().getBlog(blogId);
    }

    @Override
    protected Object getResult(ApiModels.BlogDetailResponse body) {
        return body.success ? body.response : null;
    }
}
