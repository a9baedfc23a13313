/*
 * Shows the adapter's items in a list with an optional filter box and an optional "#"/A–Z side
 * index. Tapping a row that is not a section header sends that item's position in the unfiltered
 * data to the target ResultFragment, then tells the host activity it is finished. The host
 * activity must implement DataServiceDisplayController; onAttach checks this, and the callback
 * supplies the gesture detector's context and receives onFinished. The side index is built only
 * once layout has given the fragment a height, and is rebuilt after a configuration change.
 * Touches and scrolls on the index update the shared sideIndexX/sideIndexY coordinates, which
 * moveToListItem turns into a list position.
 */
package com.dalverix.android.sap.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.ui.adapters.SearchListAdapter;

public class SearchListFragment extends SapFragment {
	private static final String LOG_TAG = "SearchListFragment";

	/**
	 * Intent extra keys for the result sent to ResultFragment: this fragment's id and the selected
	 * item's original position.
	 */
	public static final String PARAM_LIST_SELECT_ID = "PARAM_LIST_SELECT_ID";
	public static final String PARAM_LIST_SELECT_RETURN_DATA = "PARAM_LIST_SELECT_RETURN_DATA";

	private String id;
	private String searchHint;
	
	// material parameters
	private boolean showSearchBar;
	/**
	 * Also passed to the adapter. When true, view type 0 rows are section headers that cannot be
	 * selected.
	 */
	private boolean showIndex;
	/**
	 * Set from rowTextColor and headerBackgroundColor; -1 means the index text colour and border
	 * colour are left as the layout sets them.
	 */
	private int indexTextColor;
	private int borderColor;
	private SearchListAdapter adapter;

	private DataServiceDisplayFragment.DataServiceDisplayController callback;

	// subviews
	private EditText inputSearch;
	private ListView list;
	private LinearLayout sideIndex;

	// aux vars
	private static float sideIndexX;
	private static float sideIndexY;
	/**
	 * 27 slots: "#" followed by A to Z. The index height is split evenly among them.
	 */
	private static final String[] INDEX = new String[] { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private GestureDetector scrollDetector;

	/**
	 * Passes -1 for the font size and every colour, so this class leaves the index text and border
	 * colours unchanged.
	 */
	public SearchListFragment(String id, Object[] data, int initial_index, boolean showSearchBar, final String wildcard, boolean showIndex) {
		this(id, data, initial_index, showSearchBar, wildcard, showIndex, -1, -1, -1, -1, -1, -1);
	}

	public SearchListFragment(String id, Object[] data, int initial_index, boolean showSearchBar, final String wildcard, boolean showIndex,
			float fontSize, int headerTextColor, int headerBackgroundColor, int rowTextColor,
			int rowBackgroundColor, int rowSelectedBackgroundColor) {
		this.id = id;
		this.showSearchBar = showSearchBar;
		this.showIndex = showIndex;
		this.indexTextColor = rowTextColor;
		this.borderColor = headerBackgroundColor;
		this.adapter = new SearchListAdapter(data, initial_index, showIndex, wildcard, fontSize, headerTextColor,
				headerBackgroundColor, rowTextColor, rowBackgroundColor, rowSelectedBackgroundColor);
	}

	public String getSearchHint() {
		return searchHint;
	}

	/**
	 * Stores the hint for onCreateView, and applies it at once if the view already exists. A null
	 * or empty hint falls back to the localized search string plus "...".
	 */
	public void setSearchHint(String searchHint) {
		this.searchHint = searchHint;
		if(inputSearch != null) {
			if(!TextUtils.isEmpty(searchHint)) {
				inputSearch.setHint(searchHint);
			} else {
				inputSearch.setHint(this.getView().getContext().getResources().getString(R.string.search) + "...");
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			this.callback = (DataServiceDisplayFragment.DataServiceDisplayController) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement DataServiceDisplayController");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.list_search, container, false);
		
		inputSearch = (EditText) view.findViewById(R.id.inputSearch);
		list = (ListView) view.findViewById(R.id.searchList);
		sideIndex = (LinearLayout) view.findViewById(R.id.sideIndex);
		View border = view.findViewById(R.id.mainBorder);

		// search bar
		if (showSearchBar) {
			// Each text change runs the adapter's filter, so list positions can stop matching
			// positions in the data array. Item clicks map back through getOriginalItemPosition
			// for that reason.
			inputSearch.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
					if (adapter instanceof Filterable) {
						adapter.getFilter().filter(cs);
					}
				}

				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

				public void afterTextChanged(Editable arg0) {}
			});

			if(!TextUtils.isEmpty(searchHint)) {
				inputSearch.setHint(searchHint);
			} else {
				inputSearch.setHint(inflater.getContext().getResources().getString(R.string.search) + "...");
			}
		} else {
			inputSearch.setVisibility(View.GONE);
		}

		// side index
		if (showIndex) {
			// callback is set in onAttach, which runs before onCreateView, so it is available
			// here.
			scrollDetector = new GestureDetector(callback.getContext(), new SideIndexGestureListener());

			// touch scrolling
			sideIndex.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					SearchListFragment.sideIndexX = event.getX();
					SearchListFragment.sideIndexY = event.getY();
					moveToListItem();

					SearchListFragment.this.scrollDetector.onTouchEvent(event);
					return true;
				}
			});

			// index colors
			if (borderColor != -1) {
				border.setBackgroundColor(borderColor);
			}

		} else {
			sideIndex.setVisibility(View.GONE);
			border.setVisibility(View.GONE);
		}

		// list click
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// view type 0 is a section header
				if (!showIndex || (adapter.getItemViewType(position) != 0)) {
					if (getTargetFragment() instanceof ResultFragment) {
						ResultFragment targetFragment = (ResultFragment) getTargetFragment();
						Object obj = adapter.getItem(position);

						// send the original item index to the ResultFragment
						int realPosition = adapter.getOriginalItemPosition(obj);
						Intent data = new Intent();
						data.putExtra(PARAM_LIST_SELECT_ID, SearchListFragment.this.id);
						data.putExtra(PARAM_LIST_SELECT_RETURN_DATA, realPosition);
						// The result is handed directly to the target fragment with the request
						// code it was registered under.
						targetFragment.setResult(getTargetRequestCode(), Activity.RESULT_OK, data);
					} else {
						Logger.w(LOG_TAG, "unable to set result: getTargetFragment() instanceof " + (getTargetFragment() == null ? "null" : getTargetFragment().getClass().toString()));
					}

					// Runs after a warning even when no ResultFragment target exists, so the list
					// still closes.
					callback.onFinished();
				}
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// use the view length to calculate the size of the list index only if sideIndex is visible
		if (showIndex) {
			// Waits for a layout pass with a nonzero height, builds the index once, then removes
			// itself so later layouts do not rebuild it.
			getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					final int fragmentHeight = getView().getHeight();

					// the fragment height will be 0 if layout has not started yet, so call
					// addOnGlobalListener again to assure that layout has started
					if (fragmentHeight > 0) {
						// layout has started, build the index
						populateSideIndex();

						// remove listener
						getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (showIndex) {
			// After a rotation the index height changes, so the labels are refitted after the next
			// real layout.
			getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					final int fragmentHeight = getView().getHeight();

					// the fragment height will be 0 if layout has not started yet, so call
					// addOnGlobalListener again to assure that layout has started
					if (fragmentHeight > 0) {
						// layout has started, build the index
						populateSideIndex();

						// remove listener
						getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (showSearchBar) {
			// Hides the soft keyboard that the search field may have opened.
			InputMethodManager imm = (InputMethodManager) this.getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
		}
	}

	/**
	 * Fits the 27 labels into the index height. The font starts at 15sp in pixels and shrinks one
	 * pixel at a time until 27 × (font + padding) fits or the font reaches 1. Then vertical
	 * padding grows while two paddings per label still fit. Example at scaledDensity 2 with height
	 * 900: font 30 gives padding 6, and 27×36=972 is too tall. Font 29 gives padding 5, and 918 is
	 * still too tall. Font 28 gives padding 5, and 891 fits. Then 27×(33+2)=945 exceeds 900, so
	 * the padding stays 0.
	 */
	private void populateSideIndex() {
		int sideIndexHeight = sideIndex.getHeight();
		int font_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				this.getView().getContext().getResources().getDisplayMetrics());
		int paddingApprox = getInternalTextViewPadding(font_size);

		while ((INDEX.length * (font_size + paddingApprox)) > sideIndexHeight && font_size > 1) {
			--font_size;
			paddingApprox = getInternalTextViewPadding(font_size);
		}

		int padding = 0;
		while ((INDEX.length * (font_size + paddingApprox + (2 * (padding + 1)))) <= sideIndexHeight) {
			++padding;
		}

		sideIndex.removeAllViews();
		for (int i = 0; i < INDEX.length; ++i) {
			TextView index = new TextView(getActivity());
			index.setText(INDEX[i]);
			// setTextSize takes sp, so the pixel size is divided by scaledDensity to convert it
			// back.
			index.setTextSize(font_size / this.getView().getContext().getResources().getDisplayMetrics().scaledDensity);

			if (indexTextColor != -1) {
				index.setTextColor(indexTextColor);
			}

			index.setPadding(0, padding, 0, padding);
			// Keeps the font's extra top and bottom spacing out of each label, so the height stays
			// closer to the fit calculation above.
			index.setIncludeFontPadding(false);
			index.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			sideIndex.addView(index);
		}
	}

	/**
	 * Returns about one fifth of the pixel font size: the pixel value is turned into sp, divided
	 * by 5, converted back to pixels and truncated.
	 */
	private int getInternalTextViewPadding(int font_size) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, font_size
				/ this.getView().getContext().getResources().getDisplayMetrics().scaledDensity / 5, this.getView().getContext()
				.getResources().getDisplayMetrics());
	}

	/**
	 * Divides sideIndexY by the height of one slot. Example: height 540 gives 20px per slot, and
	 * y=130 gives slot 6, "F". If "F" has no section header, the search goes forward through G, H
	 * and so on, then backward from E. The first header found is selected. Positions outside the
	 * index, or no header at all, leave the list unchanged.
	 */
	public void moveToListItem() {
		int sideHeight = sideIndex.getHeight();
		double pixelToIndexRatio = (double) sideHeight / INDEX.length;

		int item = (int) (sideIndexY / pixelToIndexRatio);
		if ((item >= 0) && (item < INDEX.length)) {
			int pos = -1;
			for (int i = item; (pos == -1) && (i < INDEX.length); ++i) {
				pos = adapter.getSectionHeaderPosition(INDEX[i]);
			}
			for (int i = item - 1; (pos == -1) && (i >= 0); --i) {
				pos = adapter.getSectionHeaderPosition(INDEX[i]);
			}

			if (pos != -1) {
				list.setSelection(pos);
			}
		}
	}

	/**
	 * A scroll's distance is the previous position minus the current one, so subtracting it moves
	 * the stored point with the finger. The list only moves while both coordinates are
	 * non-negative.
	 */
	class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			sideIndexX = sideIndexX - distanceX;
			sideIndexY = sideIndexY - distanceY;

			if ((sideIndexX >= 0) && (sideIndexY >= 0)) {
				moveToListItem();
			}

			return true;
		}
	}
}
