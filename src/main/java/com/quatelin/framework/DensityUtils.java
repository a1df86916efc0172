/*
 * init copies the density and the width in pixels from the display metrics; dpToPx then scales by
 * that density.
 */
package com.quatelin.framework;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen density the framework converts dp with; set up at start and on each configuration
 * change.
 */
public class DensityUtils {
    private static float sDensity = 1f;
    public static int screenWidth;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sDensity = metrics.density;
        screenWidth = metrics.widthPixels;
    }

    public static int dpToPx(int dp) {
        // Density 2.625 turns 16dp into 42px. Before init the density is 1, so dp come back
        // unchanged.
        return Math.round(dp * sDensity);
    }
}
