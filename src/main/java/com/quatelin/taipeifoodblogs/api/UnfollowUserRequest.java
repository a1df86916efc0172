/*
 * Unfollow counterpart to FollowUserRequest. It keeps the same id field, result and failure value
 * and changes only the endpoint, so listeners get the user id either way.
 */
package com.quatelin.taipeifoodblogs.api;

import com.quatelin.models.ApiModels;

import retrofit2.Call;

/**
 * Stops following a user. FAILED hands back the user's id.
 */
public class UnfollowUserRequest extends FollowUserRequest {
    public UnfollowUserRequest(String userId) {
        super(userId);
    }

    @Override
    protected Call<ApiModels.ServerResponse> createCall() {
        return RetrofitHelper.getService().unfollow(mUserId);
    }
}
