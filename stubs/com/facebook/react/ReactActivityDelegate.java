// Stand-in for React Native's ReactActivityDelegate: on create it has the application's host build
// the React context (modules and view managers) and shows an empty root view, where the
// JavaScript component named by getMainComponentName would render; it forwards the activity's
// lifecycle and results to the instance manager.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mMainComponentName;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    protected void onCreate(Bundle savedInstanceState) {
        ReactInstanceManager manager = getReactInstanceManager();
        // The context is built at once on this thread, so the next line finds it; React Native
        // builds it in the background, and it stays null until that ends.
        manager.createReactContextInBackground();
        manager.getCurrentReactContext().setCurrentActivity(mActivity);
        mActivity.setContentView(new FrameLayout(mActivity));
    }

    protected void onResume() {
        getReactInstanceManager().onHostResume(mActivity);
    }

    protected void onPause() {
        getReactInstanceManager().onHostPause(mActivity);
    }

    protected void onDestroy() {
        getReactInstanceManager().onHostDestroy(mActivity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getReactInstanceManager().onActivityResult(mActivity, requestCode, resultCode, data);
    }
}
