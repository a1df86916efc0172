// Stand-in for React Native's ReactInstanceManager: builds the React context with every package's
// native modules and view managers, tracks the host activity and hands it activity results.
// The JavaScript side is not run.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mCurrentReactContext;
    private List<ViewManager<?, ?>> mViewManagers;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    /**
     * This runs on the calling thread despite its name, and a later call returns at once, whereas
     * React Native refuses a second call and wants recreateReactContextInBackground instead.
     */
    public void createReactContextInBackground() {
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        context.initializeWithInstance(modules);
        getOrCreateViewManagers(context);
        mCurrentReactContext = context;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public List<ViewManager<?, ?>> getOrCreateViewManagers(ReactApplicationContext context) {
        if (mViewManagers == null) {
            mViewManagers = new ArrayList<>();
            for (ReactPackage reactPackage : mPackages) {
                mViewManagers.addAll(reactPackage.createViewManagers(context));
            }
        }
        return mViewManagers;
    }

    public void onHostResume(Activity activity) {
        mCurrentReactContext.setCurrentActivity(activity);
    }

    /**
     * Does nothing here; React Native marks the host paused and tells the context's lifecycle
     * listeners.
     */
    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (mCurrentReactContext.getCurrentActivity() == activity) {
            mCurrentReactContext.setCurrentActivity(null);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }
}
