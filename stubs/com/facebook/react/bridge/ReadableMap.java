// Stand-in for React Native's ReadableMap: a map JavaScript hands to native code.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    int getInt(String name);

    HashMap<String, Object> toHashMap();
}
