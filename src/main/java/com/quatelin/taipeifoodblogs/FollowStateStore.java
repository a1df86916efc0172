/*
 * Kept only in memory, so it is empty at each start of the process. The methods are synchronized
 * so that callers on different threads see one consistent map.
 */
package com.quatelin.taipeifoodblogs;

import java.util.HashMap;
import java.util.Map;

/**
 * The follow state of each user the app has seen in this process, by user id.
 */
public class FollowStateStore {
    private static final Map<String, Boolean> sFollowing = new HashMap<>();

    public static synchronized boolean contains(String userId) {
        return sFollowing.containsKey(userId);
    }

    public static synchronized boolean isFollowing(String userId) {
        // An unknown user reads as not followed; contains tells that case apart from a stored
        // false.
        return Boolean.TRUE.equals(sFollowing.get(userId));
    }

    public static synchronized void setFollowing(String userId, boolean following) {
        sFollowing.put(userId, following);
    }
}
