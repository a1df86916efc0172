/*
 * The constructor saves the end drawable set in the layout so that setProgress can hide it and
 * bring it back. onTouchEvent treats a finger lifted over that drawable as a clear.
 */
package com.quatelin.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * A text field with suggestions and a clear button at its end; the button clears the text and
 * tells the listener. While in progress the button is hidden.
 */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private OnClearListener onClearListener;
    private Drawable clearButton;

    public interface OnClearListener {
        void onClear();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 of the relative compound drawables is the end one. It is null when the layout
        // sets none, and then the clear tap never triggers.
        clearButton = getCompoundDrawablesRelative()[2];
    }

    public void setOnClearListener(OnClearListener listener) {
        onClearListener = listener;
    }

    public void setProgress(boolean inProgress) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, inProgress ? null : clearButton, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingEnd() - end.getIntrinsicWidth()) {
            setText("");
            if (onClearListener != null) {
                onClearListener.onClear();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
