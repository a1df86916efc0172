// Stand-in for React Native's WritableMap.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    /**
     * Only putString is declared here; React Native's WritableMap also has putInt, putBoolean,
     * putMap and others.
     */
    void putString(String key, String value);
}
