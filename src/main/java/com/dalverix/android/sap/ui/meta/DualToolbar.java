/*
 * Lays out two toolbars side by side in a horizontal LinearLayout, sharing the width by their
 * layout weights. Weights come from XML attributes at construction or from the setters later, and
 * a background color goes to both bars instead of the container.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.util.LayoutUtils;

// view to hold two toolbars (L+R) next to each other
public class DualToolbar extends LinearLayout {

    private Toolbar leftToolbar, rightToolbar;

    public DualToolbar(final Context context) {
        this(context, null);
    }

    public DualToolbar(final Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);

        // Inflating with this as parent but not attaching yields LinearLayout.LayoutParams, which
        // the weight casts depend on; each bar gets a generated id so the two copies of one layout
        // do not share an id.
        this.leftToolbar = (Toolbar) LayoutInflater.from(context).inflate(R.layout.toolbar, this, false);
        this.leftToolbar.setId(LayoutUtils.generateViewId());

        this.rightToolbar = (Toolbar) LayoutInflater.from(context).inflate(R.layout.toolbar, this, false);
        this.rightToolbar.setId(LayoutUtils.generateViewId());

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DualToolbar);
            int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);

                // index 0: left weight, index 1: right weight
                switch (attr) {
                    case 0:
                        float leftWeight = a.getFloat(attr, 1.0f);
                        ((LinearLayout.LayoutParams) this.leftToolbar.getLayoutParams()).weight = leftWeight;
                        break;
                    case 1:
                        float rightWeight = a.getFloat(attr, 1.0f);
                        ((LinearLayout.LayoutParams) this.rightToolbar.getLayoutParams()).weight = rightWeight;
                        break;
                }
            }
            // Recycled once all attributes are read, since the TypedArray is not used again.
            a.recycle();
        }

        // Added left first so it comes first in the horizontal order.
        this.addView(this.leftToolbar);
        this.addView(this.rightToolbar);
    }

    /**
     * Changes the weight on the existing params object of the left bar; the right setter does the
     * same for the right bar.
     */
    public void setLeftWeight(final float leftWeight) {
        ((LinearLayout.LayoutParams) this.leftToolbar.getLayoutParams()).weight = leftWeight;
    }

    public void setRightWeight(final float rightWeight) {
        ((LinearLayout.LayoutParams) this.rightToolbar.getLayoutParams()).weight = rightWeight;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.leftToolbar.setBackgroundColor(color);
        this.rightToolbar.setBackgroundColor(color);
    }

    public Toolbar getLeftBar() {
        return this.leftToolbar;
    }

    public Toolbar getRightBar() {
        return this.rightToolbar;
    }
}
