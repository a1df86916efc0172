/*
 * Wraps a GliaPlayer in a FrameLayout so React Native can place it, and drives the player's life
 * from the view's own lifecycle. The constructor builds the player, turns on JavaScript, DOM
 * storage and autoplay when it is a WebView, fills the frame with it, registers it with MobileAds
 * and adds it to a static set shared by every instance. Attaching to a window starts visibility
 * tracking and resumes the player; detaching stops tracking and pauses it. setSlotKey loads
 * content for a new key, destroy tears everything down, and the static onPauseAll and onResumeAll
 * reach every player still in the set.
 */
package com.quatelin.taipeifoodblogs.react;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.syviria.gliaplayer.GliaPlayer;
import com.syviria.gliaplayer.PlayerVisibilityTracker;
import com.google.android.gms.ads.MobileAds;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GliaPlayerView extends FrameLayout {

    // Static set to track all active players
    private static final Set<GliaPlayer> activePlayers =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    private String slotKey;
    private GliaPlayer gliaPlayer;
    private PlayerVisibilityTracker visibilityTracker;

    public GliaPlayerView(@NonNull Context context) {
        super(context);
        initGliaPlayer();
    }

    private void initGliaPlayer() {
        // Initialize the GliaPlayer with context
        gliaPlayer = new GliaPlayer(getContext());

        // Configure WebView based on GliaPlayer implementation
        if (gliaPlayer instanceof WebView) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(gliaPlayer, true);

            // Configure WebView settings for video playback
            gliaPlayer.getSettings().setJavaScriptEnabled(true);
            gliaPlayer.getSettings().setDomStorageEnabled(true);
            // Lets media start without a tap, so the player can begin on its own.
            gliaPlayer.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Add the GliaPlayer view to this FrameLayout
        addView(gliaPlayer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Register with MobileAds
        registerWithMobileAds();

        // Add to active players set
        activePlayers.add(gliaPlayer);

        // Initialize visibility tracker
        visibilityTracker = new PlayerVisibilityTracker(gliaPlayer);
    }

    private void registerWithMobileAds() {
        // Also reached from setSlotKey. Registration exceptions are printed and swallowed, so a
        // failed registration does not stop view creation or key loading.
        if (gliaPlayer != null) {
            try {
                // Register the WebView with MobileAds
                MobileAds.registerWebView(gliaPlayer);
            } catch (Exception e) {
                // Log registration errors and go on
                e.printStackTrace();
            }
        }
    }

    public void setSlotKey(String key) {
        // Acts only when the key changes. Passing "abc" twice loads once: the second call finds
        // slotKey equal to "abc" and does nothing. A null or empty key is stored but never passed
        // to the player.
        if (this.slotKey == null || !this.slotKey.equals(key)) {
            this.slotKey = key;

            // Initialize GliaPlayer with the slot key if needed
            if (gliaPlayer != null && key != null && !key.isEmpty()) {
                // Call the initialization method with the slot key
                gliaPlayer.initGliaPlayer(key);
                // Re-register after init
                registerWithMobileAds();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Start visibility tracking when view is attached to window
        if (visibilityTracker != null) {
            visibilityTracker.startTracking();
        }

        // After destroy both the tracker and the player are null, so attaching again just skips
        // these calls.
        if (gliaPlayer != null) {
            gliaPlayer.onResume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stop visibility tracking when view is detached from window
        if (visibilityTracker != null) {
            visibilityTracker.stopTracking();
        }

        if (gliaPlayer != null) {
            gliaPlayer.onPause();
        }
        super.onDetachedFromWindow();
    }

    public void destroy() {
        // A second call does nothing because the player is already null. The player leaves the
        // shared set before it is destroyed, so onPauseAll and onResumeAll never reach a destroyed
        // instance.
        if (gliaPlayer != null) {
            // Stop visibility tracking
            if (visibilityTracker != null) {
                visibilityTracker.stopTracking();
                visibilityTracker = null;
            }

            // Remove from active players set
            activePlayers.remove(gliaPlayer);

            // Remove from parent
            removeView(gliaPlayer);
            gliaPlayer.destroy();
            gliaPlayer = null;
        }
    }

    // Method to pause all players
    public static void onPauseAll() {
        // Each player is paused inside its own try block, so one player throwing does not keep the
        // rest from pausing; onResumeAll works the same way.
        for (GliaPlayer player : activePlayers) {
            try {
                player.onPause();
            } catch (Exception e) {
                // Log pause errors and go on
                e.printStackTrace();
            }
        }
    }

    // Method to resume all players
    public static void onResumeAll() {
        for (GliaPlayer player : activePlayers) {
            try {
                player.onResume();
            } catch (Exception e) {
                // Log resume errors and go on
                e.printStackTrace();
            }
        }
    }
}
