/*
 * A touch listener for a TextView that sends ACTION_DOWN events landing on or near the view's
 * right compound drawable to the abstract onDrawableTouch, whose result decides whether the event
 * is consumed.
 */
package com.dalverix.android.sap.ui.meta;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
    private static final int TOUCH_MARGIN = 10;

    /**
     * Captured once in the constructor from index 2 (right) of getCompoundDrawables. It stays null
     * when the view has no right drawable, and later drawable changes are not seen.
     */
    private Drawable drawable;

    public RightDrawableOnTouchListener(TextView view) {
        super();
        Drawable[] drawables = view.getCompoundDrawables();
         
        if (drawables.length == 4)
            drawable = drawables[2];
    }
   
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Other actions, and views without a right drawable, return false so the event is not
        // consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            Rect bounds = drawable.getBounds();
            
            // touch coordinates are relative to the view, so compare against its width
            if (x >= (v.getWidth() - bounds.width() - TOUCH_MARGIN) && x <= (v.getWidth() - v.getPaddingRight() + TOUCH_MARGIN)
                    && y >= v.getPaddingTop() - TOUCH_MARGIN && y <= ((v.getHeight() - v.getPaddingBottom()) + TOUCH_MARGIN)) {
                // With a 300 px view, a 48 px drawable and 8 px right padding, a hit needs x
                // between 242 and 302. Vertically, the padded content area is widened by 10 px on
                // each side.
                return onDrawableTouch(event);
            }
        }
        return false;
    }

    /** Override to receive taps on the compound drawable */
    public abstract boolean onDrawableTouch(final MotionEvent event);
}
