// Stand-in for React Native's DefaultReactActivityDelegate: the Fabric flag has no effect here.
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {
    public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
        // fabricEnabled is ignored here; React Native's delegate uses it to choose Fabric
        // rendering.
        super(activity, mainComponentName);
    }
}
