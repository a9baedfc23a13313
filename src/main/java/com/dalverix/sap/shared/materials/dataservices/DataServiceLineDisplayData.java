/*
 * Read-only view of a line's left and right text, left and right image names, and a style; it has
 * no setters.
 */
package com.dalverix.sap.shared.materials.dataservices;

public interface DataServiceLineDisplayData {

    public String getLeftImageName();

    public String getLeftText();

    public String getRightImageName();

    public String getRightText();

    public String getStyle();

}
