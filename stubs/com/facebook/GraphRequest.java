// Stand-in for the Facebook SDK's Graph API requests (a sign-in and social service, not rebuilt):
// a request made with the current token is kept here, as Facebook would keep the post or photo,
// and answered with a new id on the main thread; one without a token fails.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {
    private static final List<String> sKept = new ArrayList<>();
    private final AccessToken mToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mMethod;
    private Bitmap mPhoto;
    private Callback mCallback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method) {
        mToken = token;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mMethod = method;
    }

    public static GraphRequest newUploadPhotoRequest(AccessToken token, String graphPath, Bitmap image, String caption,
                                                     Bundle params, Callback callback) {
        GraphRequest request = new GraphRequest(token, graphPath == null ? "me/photos" : graphPath, params, HttpMethod.POST);
        request.mPhoto = image;
        if (caption != null) {
            request.mParameters.putString("caption", caption);
        }
        request.setCallback(callback);
        return request;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Nothing goes over the network and nothing is returned, where the SDK returns the running
     * task; the id answered is the count of requests kept so far, so the first is "1" and the next
     * "2".
     */
    public void executeAsync() {
        JSONObject answer = null;
        if (mToken != null) {
            StringBuilder kept = new StringBuilder(mMethod + " " + mGraphPath + " as " + mToken.getUserId());
            for (String key : new java.util.TreeSet<>(mParameters.keySet())) {
                kept.append(' ').append(key).append('=').append(mParameters.get(key));
            }
            if (mPhoto != null) {
                kept.append(" photo=").append(mPhoto.getWidth()).append('x').append(mPhoto.getHeight());
            }
            synchronized (sKept) {
                sKept.add(kept.toString());
                try {
                    answer = new JSONObject().put("id", String.valueOf(sKept.size()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        final GraphResponse response = new GraphResponse(answer);
        if (mCallback != null) {
            new Handler(Looper.getMainLooper()).post(() -> mCallback.onCompleted(response));
        }
    }

    /** What was posted, one line a request: method, path, account, parameters and photo size. */
    public static List<String> getKept() {
        synchronized (sKept) {
            return new ArrayList<>(sKept);
        }
    }
}
