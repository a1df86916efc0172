package com.quatelin.taipeifoodblogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Re-fires onItemSelected when the same position is set twice in a row.
 */
public class NoDefaultSpinner extends Spinner {
	
	int lastPosition = -1;

	public NoDefaultSpinner(Context context) {
		super(context);
	}
	
	public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
    // To handle the case when the user selects the currently-selected item
    @Override
    public void setSelection(int position) {
    	// there's a chance that the onItemSelected method will not be called
    	// if the item being selected is the same one as the one already being displayed
    	super.setSelection(position);
    	
    	// The listener gets a null view and id 0, so it must tolerate a null view. lastPosition
    	// starts at -1, so the first call never re-fires. A different position goes through the
    	// normal Spinner callback.
    	if (position == getSelectedItemPosition() && lastPosition == position) {
    		OnItemSelectedListener listener = getOnItemSelectedListener();
    		if (listener != null) {
    			listener.onItemSelected(this, null, position, 0);
    		}
    	}
    	
    	lastPosition = position;
    }
    
	
}
