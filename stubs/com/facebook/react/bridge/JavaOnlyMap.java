// Stand-in for React Native's JavaOnlyMap: a ReadableMap/WritableMap over a Java map, holding
// what is put in it (JavaScript numbers arrive as doubles).
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Only strings can be put after creation and other values only through of, while React Native's
 * JavaOnlyMap also has putInt, putDouble, putBoolean, putMap and the rest.
 */
public class JavaOnlyMap implements WritableMap {
    private final HashMap<String, Object> mBackingMap = new HashMap<>();

    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.mBackingMap.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public boolean hasKey(String name) {
        return mBackingMap.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) mBackingMap.get(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) mBackingMap.get(name)).doubleValue();
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) mBackingMap.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) mBackingMap.get(name)).intValue();
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mBackingMap);
    }

    @Override
    public void putString(String key, String value) {
        mBackingMap.put(key, value);
    }

    @Override
    public String toString() {
        return mBackingMap.toString();
    }
}
