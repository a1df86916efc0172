// Stand-in for React Native's ViewManager: makes the native view of a JavaScript component, sets
// its @ReactProp properties by name, and is told when the view is dropped.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View, C> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void updateProperties(T viewToUpdate, ReadableMap props) {
        for (Map.Entry<String, Object> prop : props.toHashMap().entrySet()) {
            for (Method method : getClass().getMethods()) {
                ReactProp reactProp = method.getAnnotation(ReactProp.class);
                if (reactProp != null && reactProp.name().equals(prop.getKey())) {
                    try {
                        // The value is passed exactly as toHashMap gives it, with none of React
                        // Native's conversion to the setter's parameter type.
                        method.invoke(this, viewToUpdate, prop.getValue());
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new RuntimeException("Error while updating property '" + prop.getKey() + "'", e);
                    }
                }
            }
        }
    }

    public void onDropViewInstance(T view) {
    }
}
