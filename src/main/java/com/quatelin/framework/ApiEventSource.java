package com.quatelin.framework;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A request to the app's API whose progress reaches its listener as events: PREPARE before it is
 * sent, then SUCCESS with the result or FAILED, then FINISHED.
 */
public abstract class ApiEventSource<T> {
    public enum ApiEventType {
        PREPARE, SUCCESS, FAILED, FINISHED
    }

    public interface ApiEventListener {
        void onApiEvent(ApiEventType eventType, Object data);
    }

    protected abstract Call<T> createCall();

    /** What SUCCESS hands on for an answer, or null when the answer tells of a failure. */
    protected Object getResult(T body) {
        return body;
    }

    /** What FAILED hands on. */
    protected Object getFailure() {
        return null;
    }

    public void execute(final ApiEventListener listener) {
        listener.onApiEvent(ApiEventType.PREPARE, null);
        createCall().enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                Object result = response.body() == null ? null : getResult(response.body());
                if (result != null) {
                    listener.onApiEvent(ApiEventType.SUCCESS, result);
                } else {
                    listener.onApiEvent(ApiEventType.FAILED, getFailure());
                }
                listener.onApiEvent(ApiEventType.FINISHED, null);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                listener.onApiEvent(ApiEventType.FAILED, getFailure());
                listener.onApiEvent(ApiEventType.FINISHED, null);
            }
        });
    }
}
