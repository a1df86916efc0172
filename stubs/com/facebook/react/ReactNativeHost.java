// Stand-in for React Native's ReactNativeHost: holds the application's packages and the one
// ReactInstanceManager built from them. No JavaScript bundle is loaded.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Subclasses supply only the packages here; React Native's host also requires
 * getUseDeveloperSupport.
 */
public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
        }
        return mReactInstanceManager;
    }
}
