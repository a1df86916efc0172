package com.quatelin.taipeifoodblogs;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether each blog is in each collection, by "collectionId_blogId", as this process last knew it.
 */
public class CollectionStore {
    private static final Map<String, Boolean> sStored = new HashMap<>();

    public static synchronized boolean isStored(String key) {
        return sStored.containsKey(key);
    }

    public static synchronized boolean isFlagged(String key) {
        return Boolean.TRUE.equals(sStored.get(key));
    }

    public static synchronized void setStored(String key, boolean stored) {
        sStored.put(key, stored);
    }
}
