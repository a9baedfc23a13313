/*
 * Pairs a page id with a page name, the two ways of naming a page.
 */
package com.dalverix.sap.shared.materials.mwa;

public interface MWAReloadPage {

    public String getPageId();

    public String getPageName();

    public void setPageId( String pageId );

    public void setPageName( String pageName );
}
