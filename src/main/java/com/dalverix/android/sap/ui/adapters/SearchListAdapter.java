/*
 * Turns an array of objects into rows for a ListView or Spinner, optionally sorting them with a
 * collator and inserting a Header row before each run of items that share an initial. The mixed
 * list of Header and data objects lives in rows, which getCount, getItem and getView read, while
 * sectionHeaders maps each initial to the row index of its header. The nested filter copies rows
 * into originalValues on its first run, then builds each new result from that copy according to
 * filterWildcardFormat and swaps it into rows; a non-empty query never returns Header rows. A text
 * size or color of -1 means the layout's own styling is kept.
 */
package com.dalverix.android.sap.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.util.FormatUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SearchListAdapter extends BaseAdapter implements ListAdapter, Filterable
{
	/**
	 * Section label for items whose first character is missing or is not a letter, so digits and
	 * punctuation share one section.
	 */
	public final static String NON_LETTER_SYMBOL = "#";
	
	/**
	 * These two values are the only ones getItemViewType returns, which is why getViewTypeCount
	 * reports 2.
	 */
	public static final int VIEW_TYPE_SECTION_HEADER = 0;
	public static final int VIEW_TYPE_DATA = 1;
	
	/**
	 * The caller's array, sorted in place when headers are generated, so indexes from
	 * getOriginalItemPosition follow the sorted order.
	 */
	private Object[] items;
	
	/**
	 * Matched with equals against each data row to decide whether its check mark is shown.
	 */
	private Object selectedItem;
	private float textSize;	
	
	private int headerTextColor;
	private int headerBackgroundColor;
	
	private int listItemTextColor;
	private int listItemBackgroundColor;
	private int listItemFocusBackgroundColor;
	
	/**
	 * Initial to row index of its Header, filled only by the constructor, so the indexes refer to
	 * the unfiltered rows.
	 */
	private HashMap<String, Integer> sectionHeaders;
	
	/**
	 * Rows currently shown; the filter replaces this reference with its result list.
	 */
	private List<Object> rows;
	
	/**
	 * Selects the matching rule in the filter; null or any unrecognised value falls back to a
	 * prefix match.
	 */
	private String filterWildcardFormat;

	/**
	 * Unfiltered rows, headers included, captured on the first filter run; null until then.
	 */
	private List<Object> originalValues;
	private SearchListFilter filter;
	/**
	 * Guards the copies of originalValues, since Android runs performFiltering on a worker thread.
	 */
	private final Object lock = new Object();

	
	public SearchListAdapter(final Object[] items, final int selectedItemIndex, final boolean generateSectionHeaders, String filterWildcardFormat, final float textSize, final int headerTextColor, final int headerBackgroundColor, final int listItemTextColor, final int listItemBackgroundColor, final int listItemFocusBackgroundColor)
	{
		this.items = items;
		this.filterWildcardFormat = filterWildcardFormat;		
		this.textSize = textSize;		
		this.headerTextColor = headerTextColor;
		this.headerBackgroundColor = headerBackgroundColor;		
		this.listItemTextColor = listItemTextColor;
		this.listItemBackgroundColor = listItemBackgroundColor;		
		this.listItemFocusBackgroundColor = listItemFocusBackgroundColor;
		
		// A negative index means nothing is selected; an index past the end of items throws.
		if (selectedItemIndex >= 0)
		{
			this.selectedItem = items[selectedItemIndex];
		}	
		
		rows = new ArrayList<Object>();
		sectionHeaders = new HashMap<String, Integer>();
		
		if (generateSectionHeaders)
		{
			final Collator collator = Collator.getInstance();
			// PRIMARY strength ignores case and accent differences, so "apple", "Apple" and
			// "Äpfel" sort next to each other.
			collator.setStrength(Collator.PRIMARY);
			
			Arrays.sort(items, new Comparator<Object>()
			{
				@Override
				public int compare(final Object lhs, final Object rhs)
				{
					if (lhs != null && rhs != null)	{ return collator.compare(lhs.toString(), rhs.toString()); }
					else { return (lhs == null) ? -1 : 1; }
				}
			});
		}
		
		// A header is added only when the initial differs from the previous item's, so with sorted
		// input each initial normally gets one header.
		String previousCharacter = null;				

		for (int i = 0; i < items.length; i++)
		{
			if (generateSectionHeaders)
			{
				String character = "";
				
				final String item = items[i].toString();
				
				if (!TextUtils.isEmpty(item))
				{
					// Locale.US keeps uppercasing independent of the device locale.
					character = item.substring(0, 1).toUpperCase(Locale.US);
				}
				
				// Letters go through FormatUtils.removeAccents; anything else, including an empty
				// string, is grouped under NON_LETTER_SYMBOL.
				if (!TextUtils.isEmpty(character) && Character.isLetter(character.charAt(0)))
				{
					character = FormatUtils.removeAccents(character, false);
				}
				else
				{
					character = NON_LETTER_SYMBOL;
				}
								
				if (!character.equals(previousCharacter))
				{
					rows.add(new Header(character));					
					// Example: "Apple", "Avocado", "Banana" give rows [Header A, Apple, Avocado,
					// Header B, Banana] and map A to 0, B to 3.
					sectionHeaders.put(character, rows.size() - 1);
				}
				
				previousCharacter = character;
			}
			rows.add(items[i]);
		}
	}
	
	public SearchListAdapter(final Object[] items, final int selectedItemIndex, final boolean generateSectionHeaders)
	{		
		// Every style value is -1 and the format is null, so layout defaults and prefix matching
		// apply.
		this(items, selectedItemIndex, generateSectionHeaders, null, -1f, -1, -1, -1, -1, -1);
	}
	
	public SearchListAdapter(final Object[] items, final int selectedItemIndex, final boolean generateSectionHeaders, String filterWildcardFormat)
	{		
		this(items, selectedItemIndex, generateSectionHeaders, filterWildcardFormat, -1f, -1, -1, -1, -1, -1);
	} 
	
	
	@Override
	public int getCount()
	{
		return rows.size();
	}

	@Override
	public Object getItem(final int position)
	{
		return rows.get(position);
	}

	@Override
	public long getItemId(final int position)
	{
		// The id is just the position, so the same item gets a different id after filtering.
		return position;
	}
	
	@Override
	public int getItemViewType(final int position)
    {
        final Object item = getItem(position);
        return ((item instanceof Header) ? VIEW_TYPE_SECTION_HEADER : VIEW_TYPE_DATA);
    }

	@Override
    public int getViewTypeCount()
    {
        return 2;
    }
	
	/**
	 * Inside a Spinner both row kinds use the plain array_adapter_view TextView; other parents get
	 * row_header or row_item, and view recycling relies on getItemViewType so a header view is
	 * never reused for a data row.
	 */
	@Override
	public View getView(final int position, final View view, final ViewGroup parent)
	{
		View retval = null;
		int viewType = getItemViewType(position);
		
		switch (viewType)
		{
			case VIEW_TYPE_SECTION_HEADER:
				if (parent instanceof Spinner)
				{
					retval = view;
					
					if (retval == null)
					{
						final LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						retval = (TextView)inflater.inflate(R.layout.array_adapter_view, parent, false);
					}
					
					final Header section = (Header)getItem(position);
					((TextView)retval).setText(section.text);
					if (textSize != -1) { ((TextView)retval).setTextSize(textSize); }
				}
				else
				{
					retval = view;
					
					if (retval == null)
					{
						final LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						retval = (LinearLayout)inflater.inflate(R.layout.row_header, parent, false);
					}
					
					final Header section = (Header)getItem(position);
					final TextView headerTextView = ((TextView)retval.findViewById(R.id.headerText));
					headerTextView.setText(section.text);
					if (textSize != -1) { headerTextView.setTextSize(textSize); }
					if (headerTextColor != -1) { headerTextView.setTextColor(headerTextColor); }
					if (headerBackgroundColor != -1) { retval.setBackgroundColor(headerBackgroundColor); }
				}
				break;
			
			case VIEW_TYPE_DATA:
				if (parent instanceof Spinner)
				{
					retval = view;
					
					if (retval == null)
					{
						final LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						retval = (TextView)inflater.inflate(R.layout.array_adapter_view, parent, false);
					}
					
					final Object item = getItem(position);
					((TextView)retval).setText(item.toString());
					if (textSize != -1) { ((TextView)retval).setTextSize(textSize); }
				}
				else
				{
					retval = view;
					
					if (retval == null)
					{
						final LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						retval = (RelativeLayout)inflater.inflate(R.layout.row_item, parent, false);
					}
					
					final Object item = getItem(position);
					final TextView itemTextView = ((TextView)retval.findViewById(R.id.itemText));
					final TextView checkMarkTextView = ((TextView)retval.findViewById(R.id.checkMark));
					itemTextView.setText(item.toString());
					if (textSize != -1) { itemTextView.setTextSize(textSize); }
					
					// Comparison is by equals, so the check mark follows the selected object even
					// after filtering moves it.
					if (selectedItem != null && selectedItem.equals(item))
					{
						checkMarkTextView.setVisibility(View.VISIBLE);
					}
					else
					{
						checkMarkTextView.setVisibility(View.GONE);
					}
					
					if (listItemTextColor != -1)
					{
	    		    	// The pressed state is listed first because a ColorStateList uses the
	    		    	// first matching entry and the empty set matches every state.
	    		    	final int[][] states = new int[][]
	    		    	{
	    		            new int[]{ android.R.attr.state_pressed }, // pressed
	    		            new int[]{}, // default
	    		    	};				    			    			    	
	    				
	    		    	final int[] colors = new int[] { Color.WHITE, listItemTextColor };				    	
					    
						final ColorStateList csl = new ColorStateList(states, colors);
					    
					    itemTextView.setTextColor(csl);
					    checkMarkTextView.setTextColor(csl);
					}					
					
					if (listItemFocusBackgroundColor != -1)
					{
						final StateListDrawable sld = new StateListDrawable();
					    						
						sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(listItemFocusBackgroundColor));
						// WILD_CARD covers every non-pressed state, using the normal background or
						// 0 (fully transparent) when none was given.
						sld.addState(StateSet.WILD_CARD, new ColorDrawable((listItemBackgroundColor != -1 ? listItemBackgroundColor : 0)));
											    
						retval.setBackgroundDrawable(sld);
					}
					else if (listItemBackgroundColor != -1)
					{
						retval.setBackgroundColor(listItemBackgroundColor);		
					}
				}
				break;		
		}
		
		return retval;
	}
	
	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	/**
	 * Header rows are disabled so they cannot be clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return (getItemViewType(position) == VIEW_TYPE_DATA);
	}
	
	private class SearchListFilter extends Filter
	{
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(final CharSequence prefix)
		{
			final FilterResults results = new FilterResults();

			// Later runs always filter this snapshot, not the previous result, so widening a query
			// brings rows back.
			if (originalValues == null)
			{
				synchronized (lock) { originalValues = new ArrayList<Object>(rows); }
			}

			// An empty or null query restores the full list, headers included.
			if (prefix == null || prefix.length() == 0)
			{
				final ArrayList<Object> list;
				
				synchronized (lock) { list = new ArrayList<Object>(originalValues); }
				
				results.values = list;
				results.count = list.size();
			}
			else
			{
				// Both sides are lowercased with the default locale, so matching is
				// case-insensitive but not accent-insensitive. Header objects are left out of
				// filtered results.
				final String searchTerm = prefix.toString().toLowerCase();				

				final ArrayList<Object> values;
				
				synchronized (lock) { values = new ArrayList<Object>(originalValues); }

				final int count = values.size();
				final ArrayList<Object> newValues = new ArrayList<Object>();

				for (int i = 0; i < count; i++)
				{
					final Object value = values.get(i);
					if (value instanceof Header) { continue; }
					final String valueText = value.toString().toLowerCase();

					// "x" keeps only items whose lowercased text equals the query exactly.
					if ("x".equalsIgnoreCase(filterWildcardFormat))
					{
						if (valueText.equals(searchTerm))
						{
							newValues.add(value);
						}
					}
					else if ("*x*".equalsIgnoreCase(filterWildcardFormat))
					{
						// "*x*" keeps items containing the query anywhere.
						if (valueText.contains(searchTerm))
						{
							newValues.add(value);
						}
					}
					else if ("*x".equalsIgnoreCase(filterWildcardFormat))
					{
						if (valueText.endsWith(searchTerm))
						{
							newValues.add(value);
						}
					}
					else if ("x* y*".equalsIgnoreCase(filterWildcardFormat))
					{
						// "x* y*" matches word by word: "jo sm" keeps "john smith" because each of
						// the first two words starts with its term; if either side has a single
						// word, the whole text must start with the query.
						final String[] splitSearch = searchTerm.split(" ");
						final String[] splitValue = valueText.split(" ");
						
						if (splitSearch.length > 1 && splitValue.length > 1)
						{
							if (splitValue[0].startsWith(splitSearch[0]) && splitValue[1].startsWith(splitSearch[1]))
							{
								newValues.add(value);
							}
						}
						else
						{
							if (valueText.startsWith(searchTerm))
							{
								newValues.add(value);
							}							
						}
					}
					else if ("*x* y*".equalsIgnoreCase(filterWildcardFormat))
					{
						final String[] splitSearch = searchTerm.split(" ");
						final String[] splitValue = valueText.split(" ");
						
						if (splitSearch.length > 1 && splitValue.length > 1)
						{
							// Same as above, except the first word only needs to contain the first
							// term, so "oh sm" keeps "john smith".
							if (splitValue[0].contains(splitSearch[0]) && splitValue[1].startsWith(splitSearch[1]))
							{
								newValues.add(value);
							}
						}
						else
						{
							if (valueText.contains(searchTerm))
							{
								newValues.add(value);
							}							
						}
					}
					else if ("*n*".equalsIgnoreCase(filterWildcardFormat))
					{
						// "*n*" needs every space-separated term to appear somewhere, in any
						// order: "th jo" keeps "john smith".
						final String[] splitSearch = searchTerm.split(" ");						
						
						boolean contained = true;
						
						for (int j = 0; j < splitSearch.length; j++)
						{
							if (!valueText.contains(splitSearch[j]))
							{
								contained = false;
								break;
							}
						}
						
						if (contained)
						{
							newValues.add(value);
						}
					}					
					else
					{
						// Default rule: the item text must start with the query.
						if (valueText.startsWith(searchTerm))
						{
							newValues.add(value);
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(final CharSequence constraint, final FilterResults results)
		{
			// An empty result invalidates the data set instead of only notifying a change.
			rows = (List<Object>)results.values;
			
			if (results.count > 0)
			{
				notifyDataSetChanged();
			}
			else
			{
				notifyDataSetInvalidated();
			}
		}
	}
	
	@Override
	public Filter getFilter()
	{

		// One filter instance is created lazily and reused, so originalValues is captured only
		// once.
		if (filter == null)
		{
			filter = new SearchListFilter();
		}
		return filter;
	}
	
	/**
	 * Basic class to define sections(headers) in an adapter.
	 */
	public static final class Header
	{		
		public final String text;
		
		public Header(final String text)
		{
			this.text = text;
		}
	}
	
	/**
	 * Returns the row index of a section's header, or -1 for null or an initial with no section.
	 */
	public int getSectionHeaderPosition(final String header)
	{
		if (header != null)
		{
			final Integer position = sectionHeaders.get(header);
			
			if (position != null) { return position.intValue(); }
		}
		
		return -1;
	}
	
	/**
	 * Linear search of items by equals; the index is into items, not into rows with their headers,
	 * and -1 means null or not found.
	 */
	public int getOriginalItemPosition(final Object item)
	{
		if (item != null)
		{
			for (int i = 0; i < items.length; i++)
			{
				if (item.equals(items[i]))
				{
					return i;
				}
			}
		}
		
		return -1;
	}
}
