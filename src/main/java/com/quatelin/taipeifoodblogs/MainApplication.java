/*
 * Is the process-wide application object. It keeps a static handle to itself, hosts React Native
 * with IfoodieReactPackage as its only package, and records whether the app is debuggable.
 */
package com.quatelin.taipeifoodblogs;

import android.content.pm.ApplicationInfo;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.quatelin.taipeifoodblogs.react.IfoodieReactPackage;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends CustomApplication implements ReactApplication {

    public static boolean sIsDebug = false;

    /**
     * Null until onCreate runs.
     */
    private static MainApplication sInstance;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // A new list is built on each call.
            List<ReactPackage> packages = new ArrayList<>();
            packages.add(new IfoodieReactPackage());
            return packages;
        }
    };

    public static MainApplication getInstance() {
        return sInstance;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        // Set before CustomApplication's start-up, which reads the preferences through it.
        sInstance = this;
        super.onCreate();
        // Set after CustomApplication's start-up, so any code run during that start-up still sees
        // false.
        sIsDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
