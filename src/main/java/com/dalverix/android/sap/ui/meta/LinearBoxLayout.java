/*
 * A LinearLayout that acts as a BoxDisplay by holding a fixed title and reporting every
 * DataServiceLineView found anywhere beneath it. getLineViews walks the child tree again on each
 * call, so the result reflects the views present at that moment. The open and close methods do
 * nothing.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class LinearBoxLayout extends LinearLayout implements BoxDisplay {
    private String title;

    public LinearBoxLayout(Context context, String title) {
        super(context);
        this.title = title;
    }

    public LinearBoxLayout(Context context, AttributeSet attrs, String title) {
        super(context, attrs);
        this.title = title;
    }

    @Override
    public List<DataServiceLineView> getLineViews() {
        List<DataServiceLineView> lineViews = new ArrayList<>();
        addLineViewsFromViewGroup(this, lineViews);
        return lineViews;
    }

    @Override
    public String getTitle() {
        return title;
    }

    // collect line views recursively from nested view groups
    private void addLineViewsFromViewGroup(ViewGroup viewGroup, List<DataServiceLineView> lineViews) {
        // The walk is depth-first in child index order, so line views come back in layout order. A
        // DataServiceLineView that is itself a ViewGroup is collected but not searched further.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            if (child instanceof DataServiceLineView)
                lineViews.add((DataServiceLineView) child);
            else if (child instanceof ViewGroup)
                addLineViewsFromViewGroup((ViewGroup) child, lineViews);
        }
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }
}
