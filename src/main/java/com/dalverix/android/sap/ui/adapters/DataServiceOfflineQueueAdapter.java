/*
 * Flattens a map of offline queue items, keyed by backend internal id, into one row list for a
 * ListView. Each backend with a non-empty queue gets a section header row, followed by its items
 * in list order. When nothing is queued, a placeholder header and a text row are shown instead.
 * getView picks a layout from the row's class and applies optional size and colors, where -1 in
 * any of those fields means keep the layout's own value. Data rows save their inflated default
 * text colors in view tags, so recycled rows can restore them.
 */
package com.dalverix.android.sap.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.util.RGBColorUtils;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Rows live in the flat rows list, rebuilt by populateList from queueMap and backends. The
 * constructor and update are the only callers that rebuild it, so getCount and getItem always
 * index that list.
 */
public class DataServiceOfflineQueueAdapter extends BaseAdapter implements ListAdapter {

    /**
     * These values double as the ListView view-type ids, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    public final static int VIEW_TYPE_SECTION_HEADER = 0;
    public final static int VIEW_TYPE_DATA = 1;
    public final static int VIEW_TYPE_OTHER = 2;

    private HashMap<String, List<DataServiceOfflineQueueItem>> queueMap;
    /**
     * Raw Vector whose elements are cast to DataServiceBackend; its order decides the order of the
     * sections.
     */
    private Vector backends;
    /**
     * Counts queue items only, not header or placeholder rows; reset and recounted by each
     * populateList call.
     */
    private int queueItemCount;

    private String emptyMessage;
    /**
     * -1 keeps the layout's text size; otherwise it is also the base for the smaller timestamp, id
     * and error sizes.
     */
    private float textSize;

    /**
     * -1 is the "not set" marker for every color field; as an ARGB int it is opaque white, which
     * the pressed-state text color below relies on.
     */
    private int headerTextColor;
    private int headerBackgroundColor;
    private int listItemTextColor;
    private int listItemBackgroundColor;
    /**
     * Background used only for the pressed state; when -1, no StateListDrawable is built.
     */
    private int listItemFocusBackgroundColor;

    /**
     * Holds SearchListAdapter.Header, DataServiceOfflineQueueItem and String objects;
     * getItemViewType tells them apart by class.
     */
    private List<Object> rows;


    public DataServiceOfflineQueueAdapter(HashMap<String, List<DataServiceOfflineQueueItem>> queueMap, Vector backends, String emptyMessage, float textSize, int headerTextColor, int headerBackgroundColor, int listItemTextColor, int listItemBackgroundColor, int listItemFocusBackgroundColor) {
        this.queueMap = queueMap;
        this.backends = backends;
        this.emptyMessage = emptyMessage;
        this.textSize = textSize;

        this.headerTextColor = headerTextColor;
        this.headerBackgroundColor = headerBackgroundColor;
        this.listItemTextColor = listItemTextColor;
        this.listItemBackgroundColor = listItemBackgroundColor;
        this.listItemFocusBackgroundColor = listItemFocusBackgroundColor;

        rows = new ArrayList<Object>();
        // Rows are built here so the adapter is usable before any update call.
        populateList();
    }


    /**
     * Example: backends [A, B], A's list has 2 items and B has no entry, giving rows [Header(A's
     * description), item, item] and queueItemCount 2. If every queue is missing or empty, rows
     * become [Header("-"), "-- msg --"] and queueItemCount stays 0.
     */
    private void populateList() {
        // Clearing first lets update rebuild from scratch instead of appending to the old rows.
        rows.clear();
        queueItemCount= 0;
        for (int i = 0; i < backends.size(); i++) {
            DataServiceBackend backend = (DataServiceBackend) backends.elementAt(i);
            List<DataServiceOfflineQueueItem> backendQueue = queueMap.get(backend.getInternalId());
            // A backend absent from the map, or with an empty list, gets no header at all.
            if (backendQueue != null && backendQueue.size() > 0) {
                rows.add(new SearchListAdapter.Header(backend.getDescription()));
                for (int j = 0; j < backendQueue.size(); j++) {
                    DataServiceOfflineQueueItem item = (DataServiceOfflineQueueItem) backendQueue.get(j);
                    rows.add(item);
                    queueItemCount++;
                }
            }
        }

        // The placeholder keeps the list non-empty; the String row falls through to
        // VIEW_TYPE_OTHER.
        if (rows.size() == 0) {
            rows.add(new SearchListAdapter.Header("-"));
            rows.add("-- " +  emptyMessage + " --");
        }
    }


    /**
     * Replaces both references, rebuilds rows, then notifies the ListView so it rebinds visible
     * rows.
     */
    public void update(HashMap<String, List<DataServiceOfflineQueueItem>> queueMap, Vector backends) {
        this.queueMap = queueMap;
        this.backends = backends;
        populateList();
        notifyDataSetChanged();
    }


    /**
     * Only stores the colors and does not notify, so rows already on screen keep their old colors
     * until they are bound again.
     */
    public void updateColors(int headerTextColor, int headerBackgroundColor, int listItemTextColor, int listItemBackgroundColor, int listItemFocusBackgroundColor) {
        this.headerTextColor = headerTextColor;
        this.headerBackgroundColor = headerBackgroundColor;
        this.listItemTextColor = listItemTextColor;
        this.listItemBackgroundColor = listItemBackgroundColor;
        this.listItemFocusBackgroundColor = listItemFocusBackgroundColor;
    }


    @Override
    public int getCount() {
        return rows.size();
    }


    /**
     * Is 0 while the placeholder is shown, even though getCount then returns 2.
     */
    public int getQueueItemCount() {
        return queueItemCount;
    }


    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not survive a rebuild that shifts rows.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Any class other than Header or a queue item, such as the placeholder String, maps to
        // VIEW_TYPE_OTHER.
        return (item instanceof  SearchListAdapter.Header ? VIEW_TYPE_SECTION_HEADER : (item instanceof DataServiceOfflineQueueItem ? VIEW_TYPE_DATA : VIEW_TYPE_OTHER));
    }


    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return.
        return 3;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The ListView hands back a recycled view of the same view type, so each branch inflates
        // only when this is null.
        View view = convertView;

        int itemViewType = getItemViewType(position);
        switch (itemViewType) {

            // section header
            case VIEW_TYPE_SECTION_HEADER:
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.row_header, parent, false);
                }
                SearchListAdapter.Header section = (SearchListAdapter.Header) getItem(position);
                TextView headerTextView = (TextView) view.findViewById(R.id.headerText);
                if (headerTextView != null) {
                    headerTextView.setText(section.text);
                    if (textSize != -1) {
                        headerTextView.setTextSize(textSize);
                    }
                    if (headerTextColor != -1) {
                        headerTextView.setTextColor(headerTextColor);
                    }
                }
                if (headerBackgroundColor != -1) {
                    view.setBackgroundColor(headerBackgroundColor);
                }
            break;

            // data items
            case VIEW_TYPE_DATA: {
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.row_queue_item, parent, false);
                    // Saved once, right after inflation and before any custom color is set, so
                    // later binds of this recycled row can return to the layout colors.
                    keepDefaultTextColor(view, R.id.itemTimestamp);
                    keepDefaultTextColor(view, R.id.itemType);
                    keepDefaultTextColor(view, R.id.itemName);
                    keepDefaultTextColor(view, R.id.itemId);
                }

                DataServiceOfflineQueueItem item = (DataServiceOfflineQueueItem) getItem(position);
                // A row counts as an error only when its error message is non-empty; that choice
                // drives colors, visibility and background below.
                boolean isError = !TextUtils.isEmpty(item.getErrorMessage());

                TextView timestampTextView = (TextView) view.findViewById(R.id.itemTimestamp);
                TextView typeTextView = (TextView) view.findViewById(R.id.itemType);
                TextView nameTextView = (TextView) view.findViewById(R.id.itemName);
                TextView idTextView = (TextView) view.findViewById(R.id.itemId);
                TextView errorTextView = (TextView) view.findViewById(R.id.errorMessage);
                TextView logTextView = (TextView) view.findViewById(R.id.logMessage);

                int errorTextColor = parent.getResources().getColor(R.color.queue_error);

                ColorStateList csl = null;
                // Built only for non-error rows with a custom text color: pressed gives white text
                // (-1), any other state gives listItemTextColor.
                if (!isError && listItemTextColor != -1) {
                    csl = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},    // Pressed
                                    new int[]{}                                 // Default
                            },
                            new int[]{
                                    -1,                                         // Pressed: White text color
                                    listItemTextColor                           // Default: custom color
                            }
                    );
                }

                // timestamp
                if (timestampTextView != null) {
                    timestampTextView.setText(formatTime(parent.getContext(), item.getTimestamp()));
                    if (textSize != -1) {
                        // One point smaller than the base with a floor of 1, e.g. textSize 14
                        // gives 13 and textSize 1.5 gives 1.
                        timestampTextView.setTextSize(Math.max(textSize - 1, 1));
                    }
                    if (isError) {
                        timestampTextView.setTextColor(errorTextColor);
                    } else {
                        // Falling back to the saved default undoes the error color a recycled row
                        // may still carry from an earlier bind.
                        timestampTextView.setTextColor(csl != null ? csl : defaultTextColor(timestampTextView));
                    }
                }

                // type
                if (typeTextView != null) {
                    // Type 1 shows the item's own title, types 4 and 5 share one label, and any
                    // unknown code gets the generic label.
                    switch (item.getType()) {
                        case 1:
                            typeTextView.setText(item.getUserItemTitle());
                            break;
                        case 2:
                            typeTextView.setText(R.string.queue_load_page);
                            break;
                        case 3:
                            typeTextView.setText(R.string.queue_reload_page);
                            break;
                        case 4:
                        case 5:
                            typeTextView.setText(R.string.queue_child_page);
                            break;
                        default:
                            typeTextView.setText(R.string.queue_other_page);
                            break;
                    }
                    if (textSize != -1) {
                        typeTextView.setTextSize(textSize);
                    }
                    if (isError) {
                        typeTextView.setTextColor(errorTextColor);
                    } else {
                        typeTextView.setTextColor(csl != null ? csl : defaultTextColor(typeTextView));
                    }
                }

                // name
                if (nameTextView != null) {
                    // The description wins over the page name whenever it is non-empty.
                    if (! TextUtils.isEmpty(item.getDescription())) {
                        nameTextView.setText(item.getDescription());
                    } else {
                        nameTextView.setText(item.getPageName());
                    }
                    if (textSize != -1) {
                        nameTextView.setTextSize(textSize);
                    }
                    if (isError) {
                        nameTextView.setTextColor(errorTextColor);
                    } else {
                        nameTextView.setTextColor(csl != null ? csl : defaultTextColor(nameTextView));
                    }
                }

                // ID
                if (idTextView != null) {
                    // The id line appears only when the name line fell back to the page name and a
                    // page id exists; its size is textSize - 4, e.g. 14 gives 10.
                    if (TextUtils.isEmpty(item.getDescription()) && ! TextUtils.isEmpty(item.getPageId())) {
                        idTextView.setVisibility(View.VISIBLE);
                        idTextView.setText("id: " + item.getPageId());
                        if (textSize != -1) {
                            idTextView.setTextSize(Math.max(textSize - 4, 1));
                        }
                        if (isError) {
                            idTextView.setTextColor(errorTextColor);
                        } else {
                            idTextView.setTextColor(csl != null ? csl : defaultTextColor(idTextView));
                        }
                    } else {
                        // Setting GONE here also hides an id left visible by a previous bind of
                        // the recycled view.
                        idTextView.setVisibility(View.GONE);
                    }
                }

                // error message
                if (errorTextView != null) {
                    if (isError) {
                        errorTextView.setVisibility(View.VISIBLE);
                        errorTextView.setText(item.getErrorMessage());
                        if (textSize != -1) {
                            // Two points below the base, with a floor of 1.
                            errorTextView.setTextSize(Math.max(textSize - 2, 1));
                        }
                    } else {
                        errorTextView.setVisibility(View.GONE);
                    }
                }

                // log message
                if (logTextView != null) {
                    // Only visibility and size are set; the text comes from the layout.
                    if (isError) {
                        logTextView.setVisibility(View.VISIBLE);
                        if (textSize != -1) {
                            logTextView.setTextSize(Math.max(textSize - 2, 1));
                        }
                    } else {
                        logTextView.setVisibility(View.GONE);
                    }
                }


                // Copied so the error adjustment below never changes the stored
                // listItemBackgroundColor.
                int queueItemBackgroundColor = listItemBackgroundColor;
                if (isError && queueItemBackgroundColor != -1) {

                    // give error messages more contrast if the background color is too close to the error color
                    double colorDistance = RGBColorUtils.colorDistance(errorTextColor, queueItemBackgroundColor);
                    // When RGBColorUtils.colorDistance puts the error color and the background
                    // below 250 apart, light gray is used instead so the error text stays
                    // readable.
                    if (colorDistance < 250) {
                        queueItemBackgroundColor = Color.LTGRAY;
                    }
                }

                if (listItemFocusBackgroundColor != -1) {
                    StateListDrawable sld = new StateListDrawable();
                    // StateListDrawable uses the first state that matches, so the pressed entry
                    // must be added before the wildcard or it would never show.
                    sld.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(listItemFocusBackgroundColor));
                    // With no background color set, non-pressed rows are transparent.
                    ColorDrawable drawable = new ColorDrawable(queueItemBackgroundColor != -1 ? queueItemBackgroundColor : Color.TRANSPARENT);
                    sld.addState(StateSet.WILD_CARD, drawable);
                    view.setBackgroundDrawable(sld);
                } else {
                    if (queueItemBackgroundColor != -1) {
                        view.setBackgroundColor(queueItemBackgroundColor);
                    }
                }

            } break;

            // others
            default: {
                // Reached by the placeholder String row and by any other non-header, non-item
                // object, shown through toString().
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.row_text_item, parent, false);
                }
                TextView textView = (TextView) view.findViewById(R.id.itemText);
                if (textView != null) {
                    textView.setText(getItem(position).toString());
                    if (textSize != -1) {
                        textView.setTextSize(textSize);
                    }
                    if (listItemTextColor != -1) {
                        // The same white-when-pressed scheme as data rows; no error case applies
                        // here.
                        ColorStateList cslOther = new ColorStateList(
                                new int[][]{
                                        new int[]{android.R.attr.state_pressed},    // Pressed
                                        new int[]{}                                 // Default
                                },
                                new int[]{
                                        -1,                                         // Pressed: White text color
                                        listItemTextColor                           // Default: custom color
                                }
                        );
                        textView.setTextColor(cslOther);
                    }
                }
                if (listItemFocusBackgroundColor != -1) {
                    StateListDrawable sld = new StateListDrawable();
                    sld.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(listItemFocusBackgroundColor));
                    // Unlike data rows, there is no error contrast adjustment, so the stored
                    // background is used as is.
                    ColorDrawable drawable = new ColorDrawable(listItemBackgroundColor != -1 ? listItemBackgroundColor : Color.TRANSPARENT);
                    sld.addState(StateSet.WILD_CARD, drawable);
                    view.setBackgroundDrawable(sld);
                } else {
                    if (listItemBackgroundColor != -1) {
                        view.setBackgroundColor(listItemBackgroundColor);
                    }
                }
            } break;
        }

        return view;
    }


    /**
     * Stores the view's ColorStateList in a tag keyed by the view's own id; View.setTag(int,
     * Object) needs a resource id as key, which R.id values are.
     */
    private static void keepDefaultTextColor(View row, int id) {
        TextView textView = (TextView) row.findViewById(id);
        if (textView != null) {
            textView.setTag(id, textView.getTextColors());
        }
    }


    /**
     * Reads the tag saved by keepDefaultTextColor, keyed by the view's id, so it only returns a
     * value for the four views saved at inflation.
     */
    private static ColorStateList defaultTextColor(TextView textView) {
        return (ColorStateList) textView.getTag(textView.getId());
    }


    /**
     * On API 18 and later, the relative form counts in whole days and switches to an absolute date
     * once the time is more than two days away. Earlier versions always show the absolute date and
     * time with an abbreviated month.
     */
    private String formatTime(Context context, long timestamp) {
        String time;
        if (Build.VERSION.SDK_INT >= 18) {
            // Android 4.3 and above
            time = DateUtils.getRelativeDateTimeString(context, timestamp, DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 2, DateUtils.FORMAT_ABBREV_MONTH).toString();
        } else {
            // older Android versions
            time = DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        }
        return time;
    }

}
