// Stand-in for the Glia player's visibility tracker (ad viewability reporting, not rebuilt): only
// records whether it is tracking.
package com.syviria.gliaplayer;

public class PlayerVisibilityTracker {
    private boolean mTracking;

    /**
     * The player is ignored; nothing is measured or reported.
     */
    public PlayerVisibilityTracker(GliaPlayer player) {
    }

    public void startTracking() {
        mTracking = true;
    }

    public void stopTracking() {
        mTracking = false;
    }
}
