// Stand-in for the Facebook SDK's profile (see login.LoginManager): the signed-in account's name.
package com.facebook;

public class Profile {
    /**
     * Held only in memory, while the SDK caches the current profile between launches.
     */
    private static Profile sCurrent;
    private final String mId;
    private final String mName;

    public Profile(String id, String name) {
        mId = id;
        mName = name;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    public String getName() {
        return mName;
    }
}
