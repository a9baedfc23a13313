/*
 * A ToggleLayout whose collapsible body is a single LinearBoxLayout; its BoxDisplay methods pass
 * through to that box.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;

import com.dalverix.android.sap.services.PersistenceService;

import java.util.List;

public class ToggleBoxLayout extends ToggleLayout implements BoxDisplay {

	private LinearBoxLayout boxListLayout;

	public ToggleBoxLayout(Context context, LinearBoxLayout boxListLayout, PersistenceService persistenceService, String title, int color, int titleTextColor, ToggleCallback callback) {
		super(context, persistenceService, title, color, titleTextColor);
		this.boxListLayout = boxListLayout;
		// Goes through ToggleLayout's addView override, so the box is only stored until the
		// section is opened.
		addView(boxListLayout);
		setToggleCallback(callback);
	}

	public List<DataServiceLineView> getLineViews() {
		return boxListLayout.getLineViews();
	}

	public String getTitle() {
		// Comes from the box and may differ from the title text on the toggle bar.
		return boxListLayout.getTitle();
	}

}
