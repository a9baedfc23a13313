/*
 * A collapsible vertical section made of a clickable title bar and a body that holds its children
 * only while open. Views given to addView are kept in addedViews; open attaches an inner
 * viewsLayout below the title and fills it, and close empties it and detaches it again. The
 * title's drawable state marks the section empty when no leaf view exists among the added views,
 * or else open when expanded, and a StateListDrawable picks the arrow icon from that state. The
 * title background is a flat colour or a gradient, optionally wrapped with a pressed-state
 * highlight colour.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.sap.shared.materials.themes.SapStyle;

import java.util.Vector;

public class ToggleLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Custom states merged into the title's drawable state to choose the arrow icon.
	 */
	private static final int[] IS_EMPTY_STATE_SET = { R.attr.state_is_empty };
	private static final int[] IS_OPEN_STATE_SET = { R.attr.state_is_open };

	private StyleTextView titleView;
	private LinearLayout viewsLayout;
	private String title = "";
	private boolean isOpen;
	private int color;
	/**
	 * Automatic gradient colour, computed only when setTitleBackgroundStyle is given -1.
	 */
	private int color2;
	// -2: no gradient, -1: automatically calculated gradient, otherwise the gradient color
	private int colorGradient = -2;
	private int focusColor;
	/**
	 * Every child the caller added, kept while closed; the real view tree holds them only while
	 * the section is open.
	 */
	private Vector<View> addedViews;
	private ToggleCallback callback;

	public ToggleLayout(Context context, PersistenceService persistenceService, String title, int color, int titleTextColor) {
		super(context);

		this.title = title;
		this.color = color;
		this.focusColor = color;
		this.addedViews = new Vector<View>();
		this.isOpen = false;
		SapStyle style = persistenceService.getStyle("boxtitlebar");

		setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.box_margin));
		setLayoutParams(layoutParams);

		int elementPadding = context.getResources().getDimensionPixelSize(R.dimen.box_title_element_padding);

		titleView = new StyleTextView(context, persistenceService, style) {

			@Override
			protected int[] onCreateDrawableState(int extraSpace) {
				// Reserves one slot for the custom state; empty takes priority over open, so an
				// empty section never shows the open arrow.
				final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
				if (ToggleLayout.this.isEmpty()) {
					mergeDrawableStates(drawableState, IS_EMPTY_STATE_SET);
				} else if (ToggleLayout.this.isOpen()) {
					mergeDrawableStates(drawableState, IS_OPEN_STATE_SET);
				}
				return drawableState;
			}

		};
		titleView.setId(LayoutUtils.generateViewId());
		titleView.setText(title);
		titleView.setTextSize(persistenceService.getFontSize());
		titleView.setTextColor(titleTextColor);
		titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		titleView.setOnClickListener(this);

		StateListDrawable toggle = new StateListDrawable();
		toggle.addState(IS_EMPTY_STATE_SET, getResources().getDrawable(R.drawable.arrow_right_transparent));
		// White or 0xFEFFFFFF title text gets white arrows, and any other colour gets the default
		// ones. The empty catch-all set is added last because a StateListDrawable uses the first
		// entry that matches.
		if (titleTextColor == Color.WHITE || titleTextColor == 0xFEFFFFFF) {
			toggle.addState(IS_OPEN_STATE_SET, getResources().getDrawable(R.drawable.arrow_down_white));
			toggle.addState(new int[] {}, getResources().getDrawable(R.drawable.arrow_right_white));
		} else {
			toggle.addState(IS_OPEN_STATE_SET, getResources().getDrawable(R.drawable.arrow_down));
			toggle.addState(new int[] {}, getResources().getDrawable(R.drawable.arrow_right));
		}
		titleView.setCompoundDrawablesWithIntrinsicBounds(toggle, null, null, null);
		titleView.setCompoundDrawablePadding(5);
		titleView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.box_title_padding_left), elementPadding, elementPadding, elementPadding);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		titleView.setLayoutParams(params);
		// Calls super because this class's addView only stores children in addedViews.
		super.addView(titleView);

		setTitleBackground();

		// Created here but attached to the layout only by open.
		viewsLayout = new LinearLayout(context);
		viewsLayout.setOrientation(LinearLayout.VERTICAL);
		viewsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Lets the requestFocus in onClick take focus in touch mode.
		this.setFocusableInTouchMode(true);
	}

	public void setToggleCallback(ToggleCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * colorGradient -2 gives a flat ColorDrawable; -1 gives a top-to-bottom gradient from color2
	 * to color, and any other value a gradient from that value to color. When focusColor differs
	 * from color, the result is wrapped so it shows focusColor while pressed.
	 */
	private void setTitleBackground() {
		Drawable backgroundDrawable;
		if (colorGradient != -2) {
			int gradient; 
			if (colorGradient == -1) {
				gradient = color2; 
			} else {
				gradient = colorGradient;
			}
			backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { gradient, color });
		} else {
			backgroundDrawable = new ColorDrawable(color);
		}
		if (focusColor != color) {
			StateListDrawable touchSensitiveBackground = new StateListDrawable();
			touchSensitiveBackground.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(focusColor));
			touchSensitiveBackground.addState(StateSet.WILD_CARD, backgroundDrawable);
			backgroundDrawable = touchSensitiveBackground;
		}
		titleView.setBackgroundDrawable(backgroundDrawable);
	}
	
	/**
	 * Setting useFocusHighlighting to false makes focusColor equal color, which drops the
	 * pressed-state wrapper.
	 */
	public void setTitleBackgroundStyle(int colorGradient, boolean useFocusHighlighting) {
		this.colorGradient = colorGradient;
		if (colorGradient == -1) {
			this.color2 = LayoutUtils.calculateAutoGradientColor(color);
		}
		if (useFocusHighlighting) {
			this.focusColor = LayoutUtils.calculcateFocusColor(color);
		} else {
			this.focusColor = color;
		}
		setTitleBackground();
	}

	@Override
	public void addView(View child) {
		addedViews.addElement(child);
		titleView.refreshDrawableState();
		if (isOpen) {
			viewsLayout.addView(child);
		}
	}

	@Override
	public void removeView(View view) {
		addedViews.removeElement(view);
		titleView.refreshDrawableState();
		if (isOpen) {
			viewsLayout.removeView(view);
		}
	}

	/**
	 * Only title taps toggle; any click first moves focus to this layout.
	 */
	public void onClick(View view) {
		this.requestFocus();
		if (view == titleView) {
			toggle(true);
		}
	}

	/**
	 * Does nothing when empty, so a tap never opens a section without content.
	 */
	private void toggle(boolean invokeCallback) {
		if (!isEmpty()) {
			if (isOpen) {
				close();
				if (invokeCallback && callback != null) {
					callback.onToggleClose(this);
				}
			} else {
				open();
				if (invokeCallback && callback != null) {
					callback.onToggleOpen(this);
				}
			}
		}
	}

	/**
	 * Does not check isEmpty, so a direct call can open an empty section; isOpen is set before the
	 * refresh so the title shows the open arrow.
	 */
	public void open() {
		if (!isOpen) {
			viewsLayout.removeAllViews();
			super.addView(viewsLayout);
			for (int i = 0; i < addedViews.size(); i++) {
				viewsLayout.addView(addedViews.elementAt(i));
			}
			if (addedViews.size() == 0) {
				// placeholder child when nothing has been added
				viewsLayout.addView(new TextView(getContext()));
			}
			isOpen = true;
			titleView.refreshDrawableState();
		}
	}

	/**
	 * Detaches the children from viewsLayout but keeps them in addedViews for the next open.
	 */
	public void close() {
		if (isOpen) {
			viewsLayout.removeAllViews();
			super.removeView(viewsLayout);
			isOpen = false;
			titleView.refreshDrawableState();
		}
	}

	/**
	 * A non-ViewGroup child counts as content at once, while a ViewGroup counts only if it holds a
	 * leaf at some depth. For example, an added LinearLayout with no children leaves the section
	 * empty, and one holding a TextView does not. The placeholder TextView added by open is not in
	 * addedViews and never counts.
	 */
	public boolean isEmpty() {
		if (addedViews.size() > 0) {
			for (int i = 0; i < addedViews.size(); i++) {
				final View view = addedViews.elementAt(i);
				if (view instanceof ViewGroup) {
					if (!isEmpty((ViewGroup) view)) {
						return false;
					}
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Depth-first search for any leaf view; a group with no children, or only empty groups, counts
	 * as empty.
	 */
	private boolean isEmpty(ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof ViewGroup) {
				if (!isEmpty((ViewGroup) view)) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setTitle(String title) {
		this.title = title;
		titleView.setText(title);
	}

	public String getTitle() {
		return this.title;
	}
	
	/**
	 * Returns 0 until the title has been laid out.
	 */
	public int getTitleBarHeight() {
		return titleView.getHeight();		
	}

}
