/*
 * Exposes native Android code to React Native by returning one view manager and three native
 * modules whenever the framework asks this package for them.
 */
package com.quatelin.taipeifoodblogs.react

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class IfoodieReactPackage : ReactPackage {
    /**
     * Each call builds a new GliaPlayerViewManager, and the context is not passed to it.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf(
            GliaPlayerViewManager()
        )
    }

    /**
     * Each of the three modules receives the same application context given to this call.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(
            NativeUtilsModule(reactContext),
            SharedPrefModule(reactContext),
            PlaceUtilsModule(reactContext)
        )
    }

}
