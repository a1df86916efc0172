/*
 * Each favourite flag is a boolean stored under the blog id in the preferences named by
 * FAV_SP_KEY. contains tells a stored false apart from a blog that was never marked.
 */
package com.quatelin.taipeifoodblogs;

import com.quatelin.taipeifoodblogs.utils.SpHelper;

/**
 * Whether each blog is in the user's favourites (the collection of type 1), by blog id, kept on
 * the device.
 */
public class FavoriteStore {
    public static boolean contains(String blogId) {
        return SpHelper.getSpWithKey(SpHelper.FAV_SP_KEY).contains(blogId);
    }

    public static boolean get(String blogId) {
        // A blog that was never stored reads as not a favourite.
        return SpHelper.getSpWithKey(SpHelper.FAV_SP_KEY).getBoolean(blogId, false);
    }

    public static void setFlag(String blogId, boolean favorite) {
        // apply writes in the background, so this returns before the flag reaches storage.
        SpHelper.getSpWithKey(SpHelper.FAV_SP_KEY).edit().putBoolean(blogId, favorite).apply();
    }
}
