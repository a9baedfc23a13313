package com.dalverix.android.sap.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.ui.meta.IconDisplay;
import com.dalverix.android.sap.util.RGBColorUtils;
import com.dalverix.sap.shared.materials.dataservices.DataServiceTab;
import com.dalverix.sap.shared.materials.themes.SapTheme;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Grid menu of section icons grouped under one header per backend, sized to a given width. The
 * built view is kept across view recreation, and the hosting Activity must implement
 * IconMenuController.
 */
public class IconMenuFragment extends SapFragment implements View.OnClickListener
{
    private static final String LOG_TAG = "IconMenuFragment";

    /**
     * ARGB color with alpha 0x99, blended into each icon to produce the pressed-state variant.
     */
    private static final int ICON_BLENDING_COLOR = 0x99FFFFFF;

    private static final float TITLE_FONT_SIZE_SP = 20.0f;

    private IconMenuController callback;

    private ScrollView scrollView;
    private GridLayout gridLayout;

    private Vector<String> backendIds;
    private Hashtable<String, String> backendDescriptions;
    private Hashtable<String, Vector<DataServiceTab>> backendSections;

    private Hashtable<Integer, IconDisplay> pageKey2iconDisplay;

    private boolean useDefaultBackgroundLogo;
    private BitmapDrawable customerBackgroundLogoDrawable;

    private Hashtable<String, Drawable[]> iconURL2iconComposition;

    private int width;
    private boolean isTablet;

    /**
     * Creates a new IconMenuFragment that uses the default mfs background logo.
     *
     * @param context                 the Context to use
     * @param backendIds              the ids of the backends that should be included in the menu
     * @param backendDescriptions     the description of these backends that will be used as a section header
     * @param backendSections         the sections for each of these backends that will be at the menu
     * @param iconURL2iconComposition the URL to the composed icon (first entry in composition array, the transparent
     *                                background icon only, second entry + background color)
     * @param width                   the available width in the content view
     * @param isTablet                true if we have a tablet device, false if we have a phone
     */
    public IconMenuFragment(Context context, Vector<String> backendIds,
                            Hashtable<String, String> backendDescriptions,
                            Hashtable<String, Vector<DataServiceTab>> backendSections,
                            Hashtable<String, Drawable[]> iconURL2iconComposition,
                            int width, boolean isTablet)
    {
        // The delegated constructor gets a null logo, so no custom drawable is created; the flag
        // must be set afterwards because that constructor leaves it false.
        this(context, backendIds, backendDescriptions, backendSections, iconURL2iconComposition, null, width, isTablet);
        useDefaultBackgroundLogo = true;
    }

    /**
     * Creates a new IconMenuFragment passing a (possibly null) background logo as a parameter.
     *
     * @param context                 the Context to use
     * @param backendIds              the ids of the backends that should be included in the menu
     * @param backendDescriptions     the description of these backends that will be used as a section header
     * @param backendSections         the sections for each of these backends that will be at the menu
     * @param iconURL2iconComposition the URL to the composed icon (first entry in composition array, the transparent
     *                                background icon only, second entry + background color)
     * @param customerBackgroundLogo  a (possibly null) customer background logo
     * @param width                   the available width in the content view
     * @param isTablet                true if we have a tablet device, false if we have a phone
     */
    public IconMenuFragment(Context context, Vector<String> backendIds,
                            Hashtable<String, String> backendDescriptions,
                            Hashtable<String, Vector<DataServiceTab>> backendSections,
                            Hashtable<String, Drawable[]> iconURL2iconComposition,
                            Bitmap customerBackgroundLogo, int width, boolean isTablet)
    {
        this.backendIds = backendIds;
        this.backendDescriptions = backendDescriptions;
        this.backendSections = backendSections;
        this.iconURL2iconComposition = iconURL2iconComposition;
        this.width = width;
        this.isTablet = isTablet;

        // A null logo leaves customerBackgroundLogoDrawable null, so setBackground draws no custom
        // logo unless the default flag is set.
        if(customerBackgroundLogo != null)
            customerBackgroundLogoDrawable = createCustomerBackgroundLogoDrawable(customerBackgroundLogo, context);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // The Activity is the only source of data and navigation for this fragment; any other
            // host fails here with a descriptive exception.
            callback = (IconMenuController) activity;
        }
        catch(ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement IconMenuController");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view hierarchy is built once and reused. On later calls it is detached from its
        // previous parent, because adding a view that still has a parent throws.
        if(scrollView == null)
        {
            scrollView = new ScrollView(inflater.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            scrollView.setLayoutParams(params);

            // Needs scrollView to exist already, since setBackground draws onto it.
            setBackground(inflater.getContext());

            gridLayout = new GridLayout(scrollView.getContext());
            gridLayout.setLayoutParams(params);
            gridLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.iconmenu_top_padding), 0, 0);
            // Must run before the grid is added to the scroll view, and after onAttach, because it
            // reads callback data.
            buildIconGrid();
            scrollView.addView(gridLayout);
        }
        else if(scrollView.getParent() != null)
            ((ViewGroup) scrollView.getParent()).removeView(scrollView);

        return scrollView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Tablets show an empty title while phones show the app title.
        if(isTablet)
            callback.onTitleChanged("");
        else
            callback.onTitleChanged(callback.getAppTitle());

        callback.onDisplayHomeAsUpEnabledChanged(false);

        // The cache cleanup runs off the UI thread; badge counts are refreshed only after it
        // completes, on the UI thread.
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected void onPreExecute()
            {
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                // make sure to clear caches and prepare for reloading
                callback.onCleanUpPageCacheNeeded();

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                updateBadgeCounts();
            }
        }.execute();
    }

    @Override
    public void onClick(View v)
    {
        // Only IconDisplay views carry a backend id and section; clicks from other views are
        // ignored.
        if(v instanceof IconDisplay)
            callback.onBackendSectionSelected(((IconDisplay) v).getBackendId(), ((IconDisplay) v).getSection());
    }

    /**
     * Replaces the data sources only; the visible grid changes on the next updateIconGrid or view
     * creation.
     */
    public void setData(Vector<String> backendIds,
                        Hashtable<String, String> backendDescriptions,
                        Hashtable<String, Vector<DataServiceTab>> backendSections,
                        Hashtable<String, Drawable[]> iconURL2iconComposition)
    {
        this.backendIds = backendIds;
        this.backendDescriptions = backendDescriptions;
        this.backendSections = backendSections;
        this.iconURL2iconComposition = iconURL2iconComposition;
    }

    private void setBackground(Context context)
    {
        // The default logo takes precedence over any stored customer logo. With neither, the
        // previous background stays unchanged.
        if(useDefaultBackgroundLogo)
        {
            Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.mfs_logo);
            // DENSITY_NONE draws the bitmap at its pixel size, without density scaling.
            logo.setDensity(Bitmap.DENSITY_NONE);
            BitmapDrawable logoDrawable = new BitmapDrawable(logo);
            logoDrawable.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            scrollView.setBackgroundDrawable(logoDrawable);
        }
        else if(customerBackgroundLogoDrawable != null)
        {
            customerBackgroundLogoDrawable.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            scrollView.setBackgroundDrawable(customerBackgroundLogoDrawable);
        }
    }

    private void buildIconGrid()
    {
        // Rebuilding replaces the page-key map, so badge updates only reach icons from the latest
        // build.
        Hashtable<Integer, Integer> newPageLinkCountTable = callback.getNewPageLinkNumbers();
        pageKey2iconDisplay = new Hashtable<Integer, IconDisplay>();

        // fetch relevant dimensions from resources
        int iconImageWidthPx = gridLayout.getContext().getResources().getDimensionPixelSize(R.dimen.iconmenu_icon_image_size);
        int iconPaddingPx = gridLayout.getContext().getResources().getDimensionPixelSize(R.dimen.iconmenu_icon_padding);
        int iconTextTopPaddingPx = gridLayout.getContext().getResources().getDimensionPixelSize(R.dimen.iconmenu_icon_text_top_padding);
        int iconMinMarginPx = gridLayout.getContext().getResources().getDimensionPixelSize(R.dimen.iconmenu_icon_min_margin);

        // compute minimum icon width including padding and margin
        int iconMinWidthPx = iconMinMarginPx + 2 * iconPaddingPx + iconImageWidthPx + iconMinMarginPx;

        // determine how many icons should fit in one row with minimum icon width
        int iconsPerRow = width / iconMinWidthPx;

        // compute how much space we have left for each icon to fill up the given screen width
        int remainingSpacePerIconPx = (width % iconMinWidthPx) / iconsPerRow;

        // distribute this space on left and right margin
        int iconMarginPx = iconMinMarginPx + (remainingSpacePerIconPx / 2);

        // layout the UI for each backend (header and icons)
        gridLayout.setColumnCount(iconsPerRow);

        int rowIndex = 0;
        for(int i = 0; i < backendIds.size(); i++)
        {
            String description = backendDescriptions.get(backendIds.elementAt(i));
            Vector<DataServiceTab> sections = backendSections.get(backendIds.elementAt(i));

            // Backends with no description or no sections are skipped entirely and take no rows.
            if(description != null && sections != null && sections.size() > 0)
            {
                // create a header for the backend
                TextView titleView = new TextView(gridLayout.getContext());
                // The header spans all columns of its own row.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(rowIndex), GridLayout.spec(0, iconsPerRow));
                params.setGravity(Gravity.FILL_HORIZONTAL);
                params.setMargins(0, gridLayout.getContext().getResources().getDimensionPixelSize(R.dimen.iconmenu_backend_top_margin), 0,
                        gridLayout.getContext().getResources().getDimensionPixelSize(R.dimen.iconmenu_backend_bottom_margin));
                titleView.setLayoutParams(params);
                titleView.setText(description.toUpperCase());
                titleView.setTextSize(TITLE_FONT_SIZE_SP);
                titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                titleView.setTextColor(callback.getPageTextColor());
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(0, 0, 0, 0);
                gridLayout.addView(titleView, params);
                // Icons start on the row after the header. rowIndex is incremented again after the
                // last icon, so each backend block ends on a fresh row.
                rowIndex++;

                // create icons for each section
                int iconIndex = 0;

                for(int j = 0; j < sections.size(); j++)
                {
                    // wrap if we need to go beyond the available columns
                    if(iconIndex >= iconsPerRow)
                    {
                        rowIndex++;
                        iconIndex = 0;
                    }

                    // create a new IconDisplay with the given text
                    DataServiceTab section = sections.elementAt(j);
                    IconDisplay iconDisplay = new IconDisplay(gridLayout.getContext(), backendIds.elementAt(i), section);
                    iconDisplay.setTextColor(callback.getPageTextColor());
                    // The label width matches the icon content width without margins.
                    int textWidth = iconImageWidthPx + 2 * iconPaddingPx;
                    iconDisplay.setWidth(textWidth);
                    String tempText = section.getLabel();

                    // make sure text is ellipsized if necessary
                    if(iconDisplay.getPaint().measureText(tempText) > textWidth)
                    {
                        // Characters are dropped until the label plus the ellipsis fits. If even
                        // "..." alone is too wide, the label becomes just "...".
                        while(iconDisplay.getPaint().measureText(tempText + "...") > textWidth
                                && tempText.length() > 0)
                            tempText = tempText.substring(0, tempText.length() - 1);

                        tempText = tempText + "...";
                    }

                    iconDisplay.setText(tempText);

                    // save a map from page keys to the corresponding IconDisplays, this is needed during
                    // updates of the badge counts
                    int pageKey = callback.getDataServicePageKey(backendIds.elementAt(i), section.getPageName());
                    // Page keys that collide overwrite each other, so only the last icon with a
                    // given key gets badge updates.
                    pageKey2iconDisplay.put(pageKey, iconDisplay);

                    // set badge
                    Integer count = newPageLinkCountTable.get(pageKey);
                    if(count != null)
                        iconDisplay.setBadgeCount(count);
                    else
                        iconDisplay.setBadgeCount(0);

                    // set icon
                    String iconURL = buildIconURL(section, callback.getMenuIconBaseURL(backendIds.elementAt(i)));

                    // Cached compositions are reused: index 0 is the normal icon and index 1 is
                    // the pressed icon.
                    if(iconURL != null && iconURL2iconComposition.containsKey(iconURL))
                    {
                        // if we already have a composition of icon and background color, use it
                        Drawable[] iconComposition = iconURL2iconComposition.get(iconURL);
                        StateListDrawable touchSensitiveIcon = new StateListDrawable();
                        touchSensitiveIcon.addState(new int[]{android.R.attr.state_pressed}, iconComposition[1]);
                        touchSensitiveIcon.addState(StateSet.WILD_CARD, iconComposition[0]);
                        setIconBounds(touchSensitiveIcon, iconComposition[0].getIntrinsicWidth(), iconImageWidthPx);
                        iconDisplay.setIcon(touchSensitiveIcon);
                    }
                    else
                    {
                        // prepare a placeholder with transparent background and transparent content
                        // so that we leave some room upfront
                        BitmapDrawable defaultIcon = (BitmapDrawable) gridLayout.getContext().getResources().getDrawable(R.drawable.transparent_placeholder_icon);
                        StateListDrawable touchSensitiveDefaultIcon = new StateListDrawable();
                        touchSensitiveDefaultIcon.addState(StateSet.WILD_CARD, defaultIcon);
                        setIconBounds(touchSensitiveDefaultIcon, defaultIcon.getIntrinsicWidth(), iconImageWidthPx);
                        iconDisplay.setIcon(touchSensitiveDefaultIcon);

                        if(iconURL != null)
                        {
                            // create the composition of icon and background color for the pressed state
                            callback.onMenuIconNeeded(iconURL, new IconCallback()
                            {
                                @Override
                                public void menuIconReceived(String iconURL, BitmapDrawable icon)
                                {
                                    // create the blended icon for the pressed state
                                    Bitmap pressedIconBitmap = RGBColorUtils.alphaBlendWithUnchangedTransparency(icon.getBitmap(), ICON_BLENDING_COLOR, true);
                                    BitmapDrawable pressedIcon = new BitmapDrawable(pressedIconBitmap);

                                    // create a drawable that applies the pressed state to the blended icon
                                    StateListDrawable touchSensitiveIcon = new StateListDrawable();
                                    touchSensitiveIcon.addState(new int[]{android.R.attr.state_pressed}, pressedIcon);
                                    touchSensitiveIcon.addState(StateSet.WILD_CARD, icon);
                                    setIconBounds(touchSensitiveIcon, icon.getIntrinsicWidth(), iconImageWidthPx);

                                    // store the reference to the composition
                                    Drawable[] iconComposition = new Drawable[]{icon, pressedIcon};
                                    // Writes into the shared map passed in by the caller, so later
                                    // rebuilds reuse the result.
                                    iconURL2iconComposition.put(iconURL, iconComposition);

                                    // set drawable as the icon
                                    iconDisplay.setIcon(touchSensitiveIcon);
                                }
                            });
                        }
                    }

                    // apply margins and add the created IconDisplay to the UI
                    GridLayout.LayoutParams params1 = new GridLayout.LayoutParams(GridLayout.spec(rowIndex), GridLayout.spec(iconIndex));
                    params1.setMargins(iconMarginPx, iconMarginPx, iconMarginPx, iconMarginPx);
                    iconDisplay.setLayoutParams(params1);
                    iconDisplay.setTextTopPadding(iconTextTopPaddingPx);
                    iconDisplay.setOnClickListener(this);
                    gridLayout.addView(iconDisplay, params1);
                    iconIndex++;
                }

                rowIndex++;
            }
        }
    }

    /**
     * The logo's pixel dimensions are treated as dp and scaled up to device pixels. Example: 100
     * px at density 2.0 becomes 200 px. Returns null if scaling fails.
     */
    private BitmapDrawable createCustomerBackgroundLogoDrawable(Bitmap logo, Context context)
    {
        int logoWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                logo.getWidth(), context.getResources().getDisplayMetrics());
        int logoHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                logo.getHeight(), context.getResources().getDisplayMetrics());
        logo = RGBColorUtils.createScaledBitmapWithUnchangedColorFormat(logo, logoWidthPx, logoHeightPx, true);

        BitmapDrawable logoDrawable;
        if(logo == null)
        {
            Logger.w(LOG_TAG, "unable to create customer background logo drawable - scaling failed");
            logoDrawable = null;
        }
        else
        {
            // Prevents a second density scaling when the bitmap is drawn.
            logo.setDensity(Bitmap.DENSITY_NONE);
            logoDrawable = new BitmapDrawable(logo);
        }

        return logoDrawable;
    }

    /**
     * Absolute "http" URLs are used as given. Other values become base/64x64/<value>, or
     * base/64x64/<pageName>.png when empty. Returns null when there is no base URL and no absolute
     * URL.
     */
    private String buildIconURL(DataServiceTab section, String iconBaseURL)
    {
        String iconURL = section.getIconURL(callback.getSelectedTheme().getIconSet());

        if(iconURL != null)
            iconURL = iconURL.trim();

        // The prefix check is case-insensitive and also matches "https".
        if(iconURL == null || !iconURL.toLowerCase().startsWith("http"))
        {
            if(!TextUtils.isEmpty(iconBaseURL))
            {
                StringBuffer url = new StringBuffer(iconBaseURL);

                // Keeps exactly one separator between the base URL and "64x64/".
                if(!iconBaseURL.endsWith("/"))
                    url.append("/");

                url.append("64x64/");

                if(!TextUtils.isEmpty(iconURL))
                {
                    url.append(iconURL);
                    iconURL = url.toString();
                }
                else
                {
                    url.append(section.getPageName()).append(".png");
                    iconURL = url.toString();
                }
            }
            else
                iconURL = null;
        }

        return iconURL;
    }

    private void setIconBounds(Drawable icon, int intrinsicIconWidthPx, int iconImageWidthPx)
    {
        // determine scaling factor and determine if we want to scale at all
        // since iconImageWidthPx is only a target that has to fit with bilinear resampling
        // very good we want to allow a small deviation
        float scaleFactor = (float) iconImageWidthPx / (float) intrinsicIconWidthPx;

        if(scaleFactor > 0.93 && scaleFactor < 1.07)
        {
            // if scaling is within this tolerance we'll leave out scaling and just center
            // the image or apply cropping if necessary
            icon.setBounds(0, 0, intrinsicIconWidthPx, intrinsicIconWidthPx);
        }
        else
            icon.setBounds(0, 0, iconImageWidthPx, iconImageWidthPx);
    }

    /**
     * Switches off the default logo. A null logo clears the custom one, leaving the current
     * background in place.
     */
    public void updateBackgroundLogo(Bitmap customerBackgroundLogo, Context context)
    {
        useDefaultBackgroundLogo = false;

        if(customerBackgroundLogo != null)
            customerBackgroundLogoDrawable = createCustomerBackgroundLogoDrawable(customerBackgroundLogo, context);
        else
            customerBackgroundLogoDrawable = null;

        // Before the view exists only the state is stored; onCreateView applies it later.
        if(scrollView != null)
            setBackground(context);
    }

    public void updateBackgroundLogoWithDefault(Context context)
    {
        useDefaultBackgroundLogo = true;

        if(scrollView != null)
            setBackground(context);
    }

    /**
     * Does nothing before the view is built, and the new width is then discarded.
     */
    public void updateIconGrid(int width)
    {
        if(gridLayout != null)
        {
            gridLayout.removeAllViews();
            this.width = width;
            buildIconGrid();
        }
    }

    /**
     * Requires a prior buildIconGrid; otherwise the map is null. Keys absent from the count table
     * reset to 0.
     */
    public void updateBadgeCounts()
    {
        Hashtable<Integer, Integer> newPageLinkCountTable = callback.getNewPageLinkNumbers();
        Enumeration<Integer> pageKeys = pageKey2iconDisplay.keys();

        while(pageKeys.hasMoreElements())
        {
            Integer pageKey = pageKeys.nextElement();
            IconDisplay iconDisplay = pageKey2iconDisplay.get(pageKey);

            Integer count = newPageLinkCountTable.get(pageKey);

            if(count != null)
                iconDisplay.setBadgeCount(count);
            else
                iconDisplay.setBadgeCount(0);
        }
    }

    public boolean containsIcon(int pageKey)
    {
        // False until the grid has been built at least once.
        return pageKey2iconDisplay != null && pageKey2iconDisplay.containsKey(pageKey);
    }

    public interface IconMenuController
    {
        public void onBackendSectionSelected(String backendId, DataServiceTab section);

        public void onTitleChanged(String title);

        public void onDisplayHomeAsUpEnabledChanged(boolean enabled);

        public String getAppTitle();

        public String getMenuIconBaseURL(String backendId);

        public void onMenuIconNeeded(String iconURL, IconCallback iconCallback);

        public SapTheme getSelectedTheme();

        public Hashtable<Integer, Integer> getNewPageLinkNumbers();

        public int getDataServicePageKey(String backendId, String pageName);

        public int getPageTextColor();

        public void onCleanUpPageCacheNeeded();
    }

    public interface IconCallback
    {
        public void menuIconReceived(String iconURL, BitmapDrawable icon);
    }
}
