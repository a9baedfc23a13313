package com.dalverix.android.sap.ui.meta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * An edittext with "scroll lock" support.
 * 
 * If the text has more lines than the configured maximum, the parent view is asked not to intercept
 * touch events, so they are dispatched to this edittext.
 * 
 */

public class ValueControlEditText extends AppCompatEditText {
	
	/**
	 * 0 (the default) means no limit set, so onTouchEvent never blocks parent interception.
	 */
	private int										maxLines;
	private List<OnValueEnteredListener>		listeners		= new ArrayList<OnValueEnteredListener>();

	public ValueControlEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ValueControlEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ValueControlEditText(Context context) {
		super(context);
	}
	
	/**
	 * As soon as this edittext is disabled, it does no longer process touch events because its processing is passed
	 * to the parent view. This method temporarily enables the editor (without making it focusable) so that
	 * the touch event is still processed here.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {	   
	    if (!isEnabled()) {

	    	// Save old focusable property
	    	boolean oldFocusable = isFocusable();
	    	
    		// Enable touch event processing for this editor
    		setEnabled(true);
    		// Keeps the temporarily enabled editor from taking focus or showing the keyboard.
    		setFocusable(false);
    		
    		// Dispatch single touch event
	    	boolean result = super.dispatchTouchEvent(event);

    		// Restore old properties
    		setEnabled(false);
    		// Enabled is always restored to false, since this branch is only reached when
    		// disabled.
    		setFocusable(oldFocusable);
    		
    		// Return result
    		return result;
    		
	    } else {
	    	
	    	// Dispatch normally
	        return super.dispatchTouchEvent(event);
	    }
	  }

	/**
	 * If the text has more lines than the configured maximum, the parent scrolling should be disabled
	 * so the user can scroll within this EditText.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
        // Only when the text overflows the configured lines does this view claim the gesture for
        // its own scrolling.
        if (maxLines > 0 && getLineCount() > maxLines) {
            // Tell parent view NOT to intercept our touch events
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        
        // Original on touch behavior
        return super.onTouchEvent(event);
    }		
	
	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		// Kept locally because the limit is needed in onTouchEvent.
		this.maxLines = maxLines;
	}	
	
	/**
	 * Notifies every listener with the current text; nothing calls this automatically, it must be
	 * triggered by the owner.
	 */
	public void valueEntered() {
		for (int i = 0; i < listeners.size(); i++) {
			OnValueEnteredListener currentListener = listeners.get(i);
			currentListener.onValueEntered(getText().toString());
		}
	}
	
	public void addOnValueEnteredListener(OnValueEnteredListener listener) {
		// Duplicates are ignored, so a listener is notified at most once per value.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeOnValueEnteredListener(OnValueEnteredListener listener) {
		listeners.remove(listener);
	}
	
	public interface OnValueEnteredListener {
		public void onValueEntered(String value);
	}
}
