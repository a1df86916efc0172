/*
 * Subclasses supply the Retrofit call in createCall and may override getResult, isSuccess and
 * getFailure to shape what the events carry. execute sends PREPARE synchronously, enqueues the
 * call, and the callback then picks SUCCESS or FAILED before always closing with FINISHED.
 */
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

    /** What SUCCESS hands on for an answer. */
    protected Object getResult(T body) {
        return body;
    }

    /** Whether the answer tells of success; by default, when it has a result to hand on. */
    protected boolean isSuccess(T body) {
        return getResult(body) != null;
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
                // Retrofit leaves the body null for non-2xx answers, so those fail here. By
                // default isSuccess asks getResult, so a getResult override that returns null also
                // turns an answer into FAILED.
                if (response.body() != null && isSuccess(response.body())) {
                    listener.onApiEvent(ApiEventType.SUCCESS, getResult(response.body()));
                } else {
                    listener.onApiEvent(ApiEventType.FAILED, getFailure());
                }
                listener.onApiEvent(ApiEventType.FINISHED, null);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network errors and cancelled calls land here and get the same FAILED and
                // FINISHED pair as a rejected answer.
                listener.onApiEvent(ApiEventType.FAILED, getFailure());
                listener.onApiEvent(ApiEventType.FINISHED, null);
            }
        });
    }
}
