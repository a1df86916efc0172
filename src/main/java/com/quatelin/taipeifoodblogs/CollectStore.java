/*
 * Remembers in memory, per blog id, the last flag set; setFlag is synchronized on the class.
 */
package com.quatelin.taipeifoodblogs;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether each blog is in the user's collection of type 2, by blog id.
 */
public class CollectStore {
    private static final Map<String, Boolean> sCollected = new HashMap<>();

    public static synchronized void setFlag(String blogId, boolean collected) {
        sCollected.put(blogId, collected);
    }
}
