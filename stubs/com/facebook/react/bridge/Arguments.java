// Stand-in for React Native's Arguments: makes the maps and arrays native code returns to JavaScript.
package com.facebook.react.bridge;

public class Arguments {
    /**
     * Java-only maps and arrays come back here, while React Native's Arguments gives native-backed
     * ones.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
