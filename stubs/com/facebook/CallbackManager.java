// Stand-in for the Facebook SDK's callback manager (see login.LoginManager): it holds the callback
// that a sign-in's result goes to.
package com.facebook;

/**
 * There is no onActivityResult here: a sign-in's result reaches the callback straight from
 * LoginManager, whereas with the SDK the activity must pass its result to this manager.
 */
public class CallbackManager {
    private FacebookCallback<?> mCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    @SuppressWarnings("unchecked")
    public <T> FacebookCallback<T> getCallback() {
        return (FacebookCallback<T>) mCallback;
    }

    public void setCallback(FacebookCallback<?> callback) {
        mCallback = callback;
    }
}
