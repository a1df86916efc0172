// Stand-in for Fabric (crash reporting, not rebuilt): starting it with kits reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
