/*
 * Watches touches on their way to the map without consuming them. When the context implements
 * LoadStateListener, it hears each move and the end of each gesture.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The frame around a map: while a finger moves the map, the screen (a LoadStateListener) hides
 * its search button, and shows it again when the finger is lifted.
 */
public class LoadStateHelper extends FrameLayout implements LoadStateNotifier {
    public LoadStateHelper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getContext() instanceof LoadStateListener) {
            LoadStateListener listener = (LoadStateListener) getContext();
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Move events arrive many times per gesture, so hideSearchButton is called
                // repeatedly and has to tolerate that.
                listener.hideSearchButton();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                listener.showSearchButton();
            }
        }
        // The event is always passed on, so the map still pans and zooms.
        return super.dispatchTouchEvent(event);
    }
}
