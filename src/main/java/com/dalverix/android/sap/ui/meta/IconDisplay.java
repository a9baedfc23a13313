/*
 * A layout that shows an icon above its text, with a small circular badge pinned to the icon's
 * top-right corner showing a count. It also carries the backendId and section given at
 * construction, which only its getters read.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.sap.shared.materials.dataservices.DataServiceTab;

public class IconDisplay extends RelativeLayout {

	private String backendId;
	private DataServiceTab section;
	private TextView iconView;
	private TextView badgeView;
	private int badgeCount;

	public IconDisplay(Context context, String backendId, DataServiceTab section) {
		super(context);

		this.backendId = backendId;
		this.section = section;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		iconView = new TextView(context);
		// Generated ids let the badge's layout rules refer to the icon view.
		iconView.setId(LayoutUtils.generateViewId());
		iconView.setLayoutParams(layoutParams);
		iconView.setGravity(Gravity.CENTER);
		addView(iconView);

		badgeView = new TextView(context);
		badgeView.setId(LayoutUtils.generateViewId());

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Aligning top and right edges overlays the badge on the icon's top-right corner.
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
		layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, iconView.getId());
		badgeView.setLayoutParams(layoutParams);

		badgeView.setTextColor(Color.WHITE);
		badgeView.setTextSize(16);
		badgeView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		badgeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.badge_circle));
		badgeView.setVisibility(GONE);
		addView(badgeView);
	}

	public String getBackendId() {
		return backendId;
	}

	public DataServiceTab getSection() {
		return section;
	}

	/**
	 * Returns the icon text's paint, so callers can measure text in the same font and size.
	 */
	public Paint getPaint() {
		return iconView.getPaint();
	}

	public void setIcon(Drawable icon) {
		// setCompoundDrawables draws the drawable only if its bounds are already set; it is placed
		// above the text.
		iconView.setCompoundDrawables(null, icon, null, null);
	}

	public void setText(String text) {
		iconView.setText(text);
	}

	public void setTextColor(int color) {
		iconView.setTextColor(color);
	}

	public void setTextTopPadding(int topPadding) {
		// Sets the gap between the icon and the text below it.
		iconView.setCompoundDrawablePadding(topPadding);
	}

	public void setWidth(int width) {
		iconView.setWidth(width);
	}

	/**
	 * The text is always updated, but only a positive count shows the badge: 3 shows "3", while 0
	 * or a negative count hides it.
	 */
	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
		badgeView.setText(Integer.toString(badgeCount));
		if (this.badgeCount > 0) {
			badgeView.setVisibility(VISIBLE);
		}
		else {
			badgeView.setVisibility(GONE);
		}
	}

}
