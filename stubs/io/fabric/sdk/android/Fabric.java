// Stand-in for Fabric (crash reporting, not rebuilt): remembers the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Kit> sKits;

    public static void with(Context context, Kit... kits) {
        sKits = Arrays.asList(kits);
    }

    public static boolean isInitialized() {
        return sKits != null;
    }
}
