/*
 * Shows a collapsible, titled box that lists data-service lines and error-detail entries one page
 * at a time. The constructor copies the objects, works out the page count and builds the first
 * page's row views into lineLayout. It also builds a title bar whose arrow icon follows custom
 * drawable states, plus a page-navigation row. onClick sends a title tap to toggle(), which
 * attaches or detaches the body views, and an arrow tap to prevPage() or nextPage(), which rebuild
 * the rows through updateDisplayedObjects(). The ToggleCallback fires only for taps on the title,
 * never for open() or close().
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLine;
import com.dalverix.sap.shared.materials.themes.SapStyle;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import dorlaria.__lmob__bapiret2;

/**
 * Acts as the click listener for the title text and both page arrows; onClick tells them apart by
 * comparing the view reference.
 */
public class ObjectListBoxLayout extends LinearLayout implements BoxDisplay, OnClickListener
{
	// states
	private static final int[] IS_EMPTY_STATE_SET = { R.attr.state_is_empty };
	private static final int[] IS_OPEN_STATE_SET = { R.attr.state_is_open };

	/**
	 * Keeps the open state the box started with, because isOpen changes on every toggle.
	 */
	private boolean initialDisplayed;
	private boolean isOpen;
	private int maxItemCount;
	/**
	 * pages is the total page count and currentpage is zero-based, so the label shows currentpage
	 * + 1.
	 */
	private int pages;
	private int currentpage;
	private String title;

	private String backendId;

	/**
	 * objects holds every entry, and displayedObjects holds only the slice for the current page.
	 */
	private Vector<Object> objects;
	private Vector<Object> displayedObjects;

	private LinearLayout lineLayout;
	private LinearLayout navLayout;
	private LinearLayout additionalInputsLinearLayout;

	private RelativeLayout titleLayout;
	private TextView titleView;
	private TextView pageView;
	private ImageView nextPageView;
	private ImageView prevPageView;
	private PersistenceService persistenceService;

	private int alpha;
	private DataServiceDisplayFragment dataServiceDisplayFragment;

	/**
	 * Keyed by "linkpagename:linkpageid"; a missing key gives the line view a state of 0.
	 */
	private Hashtable<String, Integer> linkPageStates;
	private Hashtable<String, DataServiceImage> dsImages;
	private int color;
	private int color2;
	/**
	 * -2 means a flat colour, -1 means a gradient from color2, and any other value is itself the
	 * gradient's top colour.
	 */
	private int colorGradient = -2;
	/**
	 * Equals color unless focus highlighting is on; only a different value adds a pressed-state
	 * background.
	 */
	private int focusColor;
	private ToggleCallback callback;

	public ObjectListBoxLayout(Context context, PersistenceService persistenceService, DataServiceDisplayFragment dataServiceDisplayFragment, Hashtable<String, Integer> linkPageStates, Hashtable<String, DataServiceImage> dsImages,
			String backendId, String title, Vector<Object> objects, int color, int titleTextColor, boolean initialDisplayed, int maxItemCount, int alpha)
	{
		super(context);
		this.dataServiceDisplayFragment = dataServiceDisplayFragment;

		this.persistenceService = persistenceService;
		this.backendId = backendId;
		this.initialDisplayed = initialDisplayed;
		this.isOpen = initialDisplayed;
		this.title = title;
		this.maxItemCount = maxItemCount;
		this.alpha = alpha;
		this.linkPageStates = linkPageStates;
		this.dsImages = dsImages;
		this.color = color;
		this.focusColor = color;

		// Element references go into the box's own Vector, so later adds or removes on the
		// caller's Vector leave this box unchanged.
		displayedObjects = new Vector<Object>();
		this.objects = new Vector<Object>();
		if (objects != null && objects.size() > 0)
		{
			for (int i = 0; i < objects.size(); i++)
			{
				this.objects.addElement(objects.elementAt(i));
			}
		}

		if (objects != null && objects.size() > 0)
		{
			currentpage = 0;
			// Ceiling division: 23 objects with maxItemCount 10 give 23 / 10 = 2, and the
			// remainder 3 raises that to 3 pages.
			pages = objects.size() / this.maxItemCount;
			if (objects.size() % this.maxItemCount != 0)
			{
				pages++;
			}
		}
		else
		{
			pages = 0;
			currentpage = 0;

			this.objects = new Vector<Object>();
		}

		// The first page spans indices 0 up to min(maxItemCount, size); with 23 objects and a page
		// size of 10 it holds indices 0 to 9.
		int lowerindex = this.maxItemCount * this.currentpage;
		int upperindex = lowerindex + this.maxItemCount;
		if (upperindex > this.objects.size())
		{
			upperindex = this.objects.size();
		}
		displayedObjects.removeAllElements();
		for (int i = lowerindex; i < upperindex; i++)
		{
			displayedObjects.addElement(objects.elementAt(i));
		}

		SapStyle styleBoxTitleBar = persistenceService.getStyle("boxtitlebar");
		SapStyle styleBox = persistenceService.getStyle("box");

		setOrientation(VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.box_margin));
		setLayoutParams(layoutParams);
		titleLayout = new RelativeLayout(context);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Lets a press on the title text also put titleLayout into the pressed state, which shows
		// the focusColor background.
		titleLayout.setAddStatesFromChildren(true);
		addView(titleLayout);

		// padding for elements in the title bar
		int elementPadding = context.getResources().getDimensionPixelSize(R.dimen.box_title_element_padding);

		// Only titleLayout must exist at this point, because setTitleBackground touches no other
		// view.
		setTitleBackground();

		titleView = new StyleTextView(context, persistenceService, styleBoxTitleBar)
		{
			@Override
			protected int[] onCreateDrawableState(int extraSpace)
			{
				// One extra slot is reserved because the else-if merges at most one custom state.
				int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
				if (isEmpty())
				{
					mergeDrawableStates(drawableState, IS_EMPTY_STATE_SET);
				}
				else if (isOpen())
				{
					mergeDrawableStates(drawableState, IS_OPEN_STATE_SET);
				}
				return drawableState;
			}
		};
		titleView.setId(LayoutUtils.generateViewId());
		titleView.setText(title);
		titleView.setTextSize(persistenceService.getFontSize());
		titleView.setTextColor(titleTextColor);
		titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		StateListDrawable toggle = new StateListDrawable();
		// StateListDrawable uses the first state that matches, so "empty" wins over "open", and
		// the empty set last matches anything, giving the right arrow for a closed box.
		toggle.addState(IS_EMPTY_STATE_SET, getResources().getDrawable(R.drawable.arrow_right_transparent));
		// The white arrow set is chosen for white title text or for this one other colour value;
		// every other colour gets the dark arrows.
		if (titleTextColor == Color.WHITE || titleTextColor == -16777217)
		{
			toggle.addState(IS_OPEN_STATE_SET, getResources().getDrawable(R.drawable.arrow_down_white));
			toggle.addState(new int[] {}, getResources().getDrawable(R.drawable.arrow_right_white));
		}
		else
		{
			toggle.addState(IS_OPEN_STATE_SET, getResources().getDrawable(R.drawable.arrow_down));
			toggle.addState(new int[] {}, getResources().getDrawable(R.drawable.arrow_right));
		}
		titleView.setCompoundDrawablesWithIntrinsicBounds(toggle, null, null, null);
		titleView.setCompoundDrawablePadding(5);
		titleView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.box_title_padding_left), elementPadding, elementPadding, elementPadding);
		titleView.setOnClickListener(this);

		navLayout = new LinearLayout(context);
		navLayout.setId(LayoutUtils.generateViewId());
		navLayout.setOrientation(HORIZONTAL);
		navLayout.setGravity(Gravity.CENTER_VERTICAL);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title stretches up to the left edge of navLayout, which is attached to titleLayout
		// only by addBody when there is more than one page.
		params.addRule(RelativeLayout.LEFT_OF, navLayout.getId());
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		titleView.setLayoutParams(params);
		titleLayout.addView(titleView);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		navLayout.setLayoutParams(params1);

		prevPageView = new ImageView(context);
		prevPageView.setImageResource(R.drawable.left_black);
		prevPageView.setPadding(elementPadding, elementPadding, elementPadding, elementPadding);
		prevPageView.setOnClickListener(this);
		navLayout.addView(prevPageView);

		pageView = new StyleTextView(context, persistenceService, styleBoxTitleBar);
		pageView.setText((currentpage + 1) + "/" + pages);
		pageView.setTextSize(persistenceService.getFontSize());
		pageView.setGravity(Gravity.CENTER);
		navLayout.addView(pageView);

		nextPageView = new ImageView(context);
		nextPageView.setImageResource(R.drawable.right_black);
		nextPageView.setPadding(elementPadding, elementPadding, elementPadding, elementPadding);
		nextPageView.setOnClickListener(this);
		navLayout.addView(nextPageView);

		additionalInputsLinearLayout = new LinearLayout(context);
		additionalInputsLinearLayout.setOrientation(VERTICAL);
		additionalInputsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		lineLayout = new LinearLayout(context);
		lineLayout.setOrientation(VERTICAL);
		lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < displayedObjects.size(); i++)
		{
			if (displayedObjects.elementAt(i) instanceof DataServiceLine)
			{
				final DataServiceLine line = (DataServiceLine) displayedObjects.elementAt(i);
				Integer linkPageState = linkPageStates.get(line.getLinkpagename() + ":" + line.getLinkpageid());
				// Each line row gets the box style, the stored link-page state, the shared image
				// table and the backend id.
				final DataServiceLineView lineView = new DataServiceLineView(context, persistenceService, dataServiceDisplayFragment.getController(), lineLayout, dsImages, line, linkPageState != null ? linkPageState : 0, styleBox,
						true, alpha, backendId);
				lineView.setContainingList(this);
				lineLayout.addView(lineView);

				// Only lines with a link get a click handler, and it hands the row to the
				// fragment's followLink.
				if (line.hasLink())
				{
					lineView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dataServiceDisplayFragment.followLink(lineView, 0, dsImages);
						}
					});
				}
			}
			else if (displayedObjects.elementAt(i) instanceof __lmob__bapiret2)
			{
				// bapiret2 entries become error-detail rows; objects of any other type add no row
				// at all.
				__lmob__bapiret2 errorDetailsLine = (__lmob__bapiret2) displayedObjects.elementAt(i);
				lineLayout.addView(new ErrorDetailMessageLineLayout(context, persistenceService, errorDetailsLine));
			}
		}

		// A box that starts closed gets its body attached later, by toggle().
		if (isOpen)
		{
			addBody();
		}

		// Lets a touch give this box focus, which onClick asks for through requestFocus().
		setFocusableInTouchMode(true);
	}

	public void setToggleCallback(ToggleCallback callback)
	{
		this.callback = callback;
	}

	@SuppressWarnings("deprecation")
	private void setTitleBackground()
	{
		Drawable titleBackground;
		// Gradient runs from top to bottom, from the gradient colour down to the base colour.
		if (colorGradient != -2)
		{
			// -1 for gradient mode automatic
			int gradient = colorGradient == -1 ? color2 : colorGradient;

			titleBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { gradient, color });
		}
		else
		{
			titleBackground = new ColorDrawable(color);
		}
		// A pressed state is layered on only when focus highlighting has produced a different
		// colour; every other state shows the normal background.
		if (focusColor != color)
		{
			StateListDrawable colorStateList = new StateListDrawable();
			colorStateList.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(focusColor));
			colorStateList.addState(StateSet.WILD_CARD, titleBackground);
			titleBackground = colorStateList;
		}

		titleLayout.setBackgroundDrawable(titleBackground);
	}

	/**
	 * Sets the background style of the title bar.
	 * 
	 * @param colorGradient -2 = no gradient; -1 = calculate gradient automatically; else concrete color for gradient background
	 * @param useFocusHighlighting whether a focus color for the pressed state is calculated
	 */
	public void setTitleBackgroundStyle(int colorGradient, boolean useFocusHighlighting)
	{
		// color2 is recomputed only in automatic mode (-1), and the title background is rebuilt
		// straight away.
		this.colorGradient = colorGradient;
		if (colorGradient == -1)
		{
			this.color2 = LayoutUtils.calculateAutoGradientColor(color);
		}

		if (useFocusHighlighting)
		{
			this.focusColor = LayoutUtils.calculcateFocusColor(color);
		}
		else this.focusColor = color;

		setTitleBackground();
	}

	private void toggle(boolean invokeCallback)
	{
		// Does nothing when there are no objects and no additional input views, so isOpen keeps
		// its current value.
		if (objects.size() > 0 || additionalInputsLinearLayout.getChildCount() > 0)
		{
			if (isOpen)
			{
				isOpen = false;
				// navLayout is attached only for multi-page lists, so removeView is called only
				// when it has a parent.
				if (navLayout.getParent() != null)
				{
					titleLayout.removeView(navLayout);
				}
				removeView(lineLayout);
				removeView(additionalInputsLinearLayout);
				// Makes onCreateDrawableState run again so that the arrow switches between open
				// and closed.
				titleView.refreshDrawableState();

				if (invokeCallback && callback != null)
				{
					callback.onToggleClose(this);
				}
			}
			else
			{
				isOpen = true;
				addBody();
				titleView.refreshDrawableState();

				if (invokeCallback && callback != null)
				{
					callback.onToggleOpen(this);
				}
			}
		}
	}

	private void addBody()
	{
		// The navigation row appears only when there are two or more pages; additional inputs are
		// added above the line rows.
		if (objects.size() > 0 && pages > 1)
		{
			titleLayout.addView(navLayout);
		}
		addView(additionalInputsLinearLayout);
		addView(lineLayout);
	}

	private void prevPage()
	{
		// Stays on the first page instead of going below zero.
		if (currentpage > 0)
		{
			currentpage--;
			updateDisplayedObjects();
		}
	}

	private void nextPage()
	{
		// Stays on the last page; with pages 0 the condition is false, so nothing happens.
		if (currentpage < pages - 1)
		{
			currentpage++;
			updateDisplayedObjects();
		}
	}

	private void updateDisplayedObjects()
	{
		// The slice is worked out as in the constructor: page 2 of 23 items at 10 per page covers
		// indices 20 to 22.
		int lowerindex = maxItemCount * currentpage;
		int upperindex = lowerindex + maxItemCount;
		if (upperindex > objects.size())
		{
			upperindex = objects.size();
		}
		displayedObjects.removeAllElements();
		for (int i = lowerindex; i < upperindex; i++)
		{
			displayedObjects.addElement(objects.elementAt(i));
		}

		// Clears each old row's back-reference to this list before the row is removed.
		for (int i = 0; i < lineLayout.getChildCount(); i++)
		{
			if (lineLayout.getChildAt(i) instanceof DataServiceLineView)
			{
				((DataServiceLineView) lineLayout.getChildAt(i)).setContainingList(null);
			}
		}

		lineLayout.removeAllViews();
		for (int i = 0; i < displayedObjects.size(); i++)
		{
			if (displayedObjects.elementAt(i) instanceof DataServiceLine)
			{
				final DataServiceLine line = (DataServiceLine) displayedObjects.elementAt(i);
				Integer linkPageState = linkPageStates.get(line.getLinkpagename() + ":" + line.getLinkpageid());
				final DataServiceLineView lineView = new DataServiceLineView(getContext(), persistenceService, dataServiceDisplayFragment.getController(), lineLayout, dsImages, line, linkPageState != null ? linkPageState : 0,
						persistenceService.getStyle("box"), true, alpha, backendId);
				lineView.setContainingList(this);
				if (line.hasLink())
				{
					lineView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dataServiceDisplayFragment.followLink(lineView, 0, dsImages);
						}
					});
				}

				lineLayout.addView(lineView);
			}
			else if (displayedObjects.elementAt(i) instanceof __lmob__bapiret2)
			{
				__lmob__bapiret2 errorDetailsLine = (__lmob__bapiret2) displayedObjects.elementAt(i);
				lineLayout.addView(new ErrorDetailMessageLineLayout(getContext(), persistenceService, errorDetailsLine));
			}
		}
		// The page count is recomputed because setObjects or setMaxItemCount may have changed the
		// list or the page size; a page size of 0 keeps the old count.
		if (maxItemCount > 0)
		{
			pages = objects.size() / maxItemCount;
			if (objects.size() % maxItemCount != 0)
			{
				pages++;
			}
		}
		// The label is refreshed after every rebuild, for example "3/3" on the last of three
		// pages.
		pageView.setText((currentpage + 1) + "/" + pages);
	}

	@Override
	public void onClick(View v)
	{
		requestFocus();
		if (v == titleView)
		{
			toggle(true);
		}
		else if (v == prevPageView)
		{
			prevPage();
		}
		else if (v == nextPageView)
		{
			nextPage();
		}
	}

	@Override
	public void open()
	{
		// open() and close() pass false, so changes made from code do not fire the ToggleCallback.
		if (!isOpen) toggle(false);
	}

	@Override
	public void close()
	{
		if (isOpen) toggle(false);
	}

	public boolean isOpen()
	{
		return isOpen;
	}

	public boolean isEmpty()
	{
		// Looks only at the current page's slice, not at the full object list.
		return displayedObjects == null || displayedObjects.size() == 0;
	}

	public boolean isInitialDisplayed()
	{
		return initialDisplayed;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	public LinearLayout getAdditionalInputsLinearLayout()
	{
		return additionalInputsLinearLayout;
	}

	public Vector<Object> getDisplayedObjects()
	{
		return displayedObjects;
	}

	public LinearLayout getLineLayout()
	{
		return lineLayout;
	}

	public void setTitle(String title)
	{
		this.title = title;
		titleView.setText(title);
	}

	public void setMaxItemCount(int maxItemCount)
	{
		// The new page size takes effect at the next updateDisplayedObjects, run by setObjects or
		// a page change.
		this.maxItemCount = maxItemCount;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setObjects(Vector objects)
	{
		// Stores the caller's Vector itself and keeps currentpage while the rows are rebuilt.
		this.objects = objects;
		updateDisplayedObjects();
	}

	@Override
	public List<DataServiceLineView> getLineViews()
	{
		// Returns only the line rows of the current page; error-detail rows are skipped.
		List<DataServiceLineView> lineViews = new ArrayList<DataServiceLineView>();
		for (int i = 0; i < lineLayout.getChildCount(); i++)
		{
			View child = lineLayout.getChildAt(i);
			if (child instanceof DataServiceLineView)
			{
				lineViews.add((DataServiceLineView) child);
			}
		}
		return lineViews;
	}

	public int getTitleBarHeight()
	{
		// Reports the title view's measured height, which is 0 until the view has been laid out.
		return titleView.getHeight();
	}
}
