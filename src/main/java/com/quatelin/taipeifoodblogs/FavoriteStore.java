package com.quatelin.taipeifoodblogs;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether each blog is in the user's favourites (the collection of type 1), by blog id.
 */
public class FavoriteStore {
    private static final Map<String, Boolean> sFavorites = new HashMap<>();

    public static synchronized void setFlag(String blogId, boolean favorite) {
        sFavorites.put(blogId, favorite);
    }
}
