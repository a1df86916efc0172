/*
 * Stores a boolean per key in its own preferences file. isStored tells whether any value was
 * saved, and isFlagged reads false for a missing key, so a saved false and no entry differ only in
 * isStored.
 */
package com.quatelin.taipeifoodblogs;

import com.quatelin.taipeifoodblogs.utils.SpHelper;

/**
 * Whether each blog is in each collection, by "collectionId_blogId", kept on the device as
 * FavoriteStore is.
 */
public class CollectionStore {
    private static final String SP_KEY = "collection_sp_key";

    public static boolean isStored(String key) {
        return SpHelper.getSpWithKey(SP_KEY).contains(key);
    }

    public static boolean isFlagged(String key) {
        return SpHelper.getSpWithKey(SP_KEY).getBoolean(key, false);
    }

    public static void setStored(String key, boolean stored) {
        SpHelper.getSpWithKey(SP_KEY).edit().putBoolean(key, stored).apply();
    }
}
