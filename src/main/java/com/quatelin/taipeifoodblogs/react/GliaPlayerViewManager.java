/*
 * Registers GliaPlayerView with React Native under the name GliaPlayerView and creates one for
 * each mounted component. It forwards the slotKey prop and destroys the player when React Native
 * drops the view.
 */
package com.quatelin.taipeifoodblogs.react;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

public class GliaPlayerViewManager extends SimpleViewManager<GliaPlayerView> {

    public static final String REACT_CLASS = "GliaPlayerView";

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected GliaPlayerView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new GliaPlayerView(reactContext);
    }

    @ReactProp(name = "slotKey")
    public void setSlotKey(GliaPlayerView view, @Nullable String key) {
        view.setSlotKey(key);
    }

    @Override
    public void onDropViewInstance(@NonNull GliaPlayerView view) {
        // Destroys first, so the player is stopped and out of the shared set before the base class
        // releases the view.
        view.destroy();
        super.onDropViewInstance(view);
    }
}
