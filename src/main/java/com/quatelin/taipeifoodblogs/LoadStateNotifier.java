/*
 * Holds only the listener that a screen implements; LoadStateHelper finds that listener through
 * its context.
 */
package com.quatelin.taipeifoodblogs;

/**
 * Tells a screen when its map is being moved by hand (hide its search button) and when it is let
 * go (show it again).
 */
public interface LoadStateNotifier {
    interface LoadStateListener {
        void hideSearchButton();

        void showSearchButton();
    }
}
