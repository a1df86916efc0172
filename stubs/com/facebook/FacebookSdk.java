// Stand-in for the Facebook SDK (sign-in, not rebuilt): only records that it was initialised.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static boolean sInitialized;

    public static void sdkInitialize(Context context) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
