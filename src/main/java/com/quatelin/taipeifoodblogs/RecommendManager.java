/*
 * Stores one recommendation flag per post in the SharedPreferences file for SP_RECOMMEND_KEY,
 * keyed by blog id. contains tells whether a flag was ever saved, so callers can tell "never set"
 * apart from an explicit false; get returns false in both cases.
 */
package com.quatelin.taipeifoodblogs;

import com.quatelin.taipeifoodblogs.utils.SpHelper;

/**
 * Which posts the user recommends, by blog id, kept on the device.
 */
public class RecommendManager {
    public static boolean contains(String blogId) {
        return SpHelper.getSpWithKey(SpHelper.SP_RECOMMEND_KEY).contains(blogId);
    }

    public static boolean get(String blogId) {
        return SpHelper.getSpWithKey(SpHelper.SP_RECOMMEND_KEY).getBoolean(blogId, false);
    }

    /**
     * apply writes to disk asynchronously, but a later get in the same process sees the new value
     * at once.
     */
    public static void put(String blogId, boolean recommended) {
        SpHelper.getSpWithKey(SpHelper.SP_RECOMMEND_KEY).edit().putBoolean(blogId, recommended).apply();
    }
}
