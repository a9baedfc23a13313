/*
 * Describes one tab: the page name it refers to, a label and tooltip, and two tables mapping an
 * icon set name to a normal icon URL and to a mouse-over icon URL. Lookups fall back to the entry
 * stored under the empty-string key when the requested set is null or has no entry. Both tables
 * are never null, because the constructor creates them and the setters replace a null argument
 * with an empty table.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.DataServiceTab;

import java.util.Hashtable;

public class DataServiceTabImpl implements DataServiceTab {

    private String pageName, label, tooltip;
    private Hashtable<String, String> iconUrls;
    private Hashtable<String, String> mouseOverIconUrls;

    public DataServiceTabImpl() {
        iconUrls = new Hashtable<String, String>();
        mouseOverIconUrls = new Hashtable<String, String>();
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getTooltip() {
        return tooltip;
    }

    @Override
    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * With entries only for "dark" and "", asking for "dark" returns the "dark" URL, asking for
     * "light" returns the "" entry, and null comes back when neither key exists.
     */
    @Override
    public String getIconURL(String iconSet) {
        String iconUrl = null;
        if (iconSet != null) {
            iconUrl = iconUrls.get(iconSet);
        }
        if (iconUrl == null) {
            iconUrl = iconUrls.get("");
        }
        return iconUrl;
    }

    @Override
    public Hashtable getIconURLs() {
        return iconUrls;
    }

    /**
     * A null URL removes the set's entry, since Hashtable rejects null values; a null iconSet is
     * ignored because Hashtable rejects null keys too.
     */
    @Override
    public void addIconURL(String iconSet, String iconURL) {
        if (iconSet != null) {
            if (iconURL != null) {
                iconUrls.put(iconSet, iconURL);
            } else {
                iconUrls.remove(iconSet);
            }
        }
    }

    @Override
    public void setIconURLs(Hashtable iconUrls) {
        if (iconUrls != null) {
            this.iconUrls = iconUrls;
        } else {
            this.iconUrls = new Hashtable<String, String>();
        }
    }

    /**
     * Same fallback as getIconURL, applied to the mouse-over table.
     */
    @Override
    public String getMouseOverIconURL(String iconSet) {
        String moIconUrl = null;
        if (iconSet != null) {
            moIconUrl = this.mouseOverIconUrls.get(iconSet);
        }
        if (moIconUrl == null) {
            moIconUrl = this.mouseOverIconUrls.get("");
        }
        return moIconUrl;
    }

    @Override
    public Hashtable getMouseOverIconURLs() {
        return mouseOverIconUrls;
    }

    @Override
    public void addMouseOverIconURL(String iconSet, String mouseOverIconURL) {
        if (iconSet != null) {
            if (mouseOverIconURL != null) {
                mouseOverIconUrls.put(iconSet, mouseOverIconURL);
            } else {
                mouseOverIconUrls.remove(iconSet);
            }
        }
    }

    @Override
    public void setMouseOverIconURLs(Hashtable iconUrls) {
        if (iconUrls != null) {
            this.mouseOverIconUrls = iconUrls;
        } else {
            this.mouseOverIconUrls = new Hashtable<String, String>();
        }
    }

}
