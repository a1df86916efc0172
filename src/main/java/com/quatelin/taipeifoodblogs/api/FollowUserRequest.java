/*
 * Sends a follow for the given user id. A successful body yields the id itself, so listeners learn
 * which user changed, and getFailure returns the same id. UnfollowUserRequest reuses everything
 * here except createCall.
 */
package com.quatelin.taipeifoodblogs.api;

import com.quatelin.framework.ApiEventSource;
import com.quatelin.models.ApiModels;

import retrofit2.Call;

/**
 * Follows a user for the signed-in one. FAILED hands back the user's id.
 */
public class FollowUserRequest extends ApiEventSource<ApiModels.ServerResponse> {
    /**
     * Protected so the unfollow subclass can call its own endpoint with the same id.
     */
    protected final String mUserId;

    public FollowUserRequest(String userId) {
        mUserId = userId;
    }

    @Override
    protected Call<ApiModels.ServerResponse> createCall() {
        return RetrofitHelper.getService().follow(mUserId);
    }

    @Override
    protected Object getResult(ApiModels.ServerResponse body) {
        return body.success ? mUserId : null;
    }

    @Override
    protected Object getFailure() {
        return mUserId;
    }
}
