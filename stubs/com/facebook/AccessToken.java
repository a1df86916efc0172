// Stand-in for the Facebook SDK's access token (sign-in, not rebuilt): the token of the account
// signed in to this app, with its permissions. None is current until a sign-in or a test's own call.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    /**
     * The current token is held only in memory and is gone when the process ends, while the SDK
     * caches it on the device between launches.
     */
    private static AccessToken sCurrent;
    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        mToken = token;
        mUserId = userId;
        mPermissions = new HashSet<>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }
}
