/*
 * Declares a selectable filter entry that has an id, a full name and a selected flag.
 */
package com.dalverix.sap.shared.materials.erp;

public interface SalesOrderFilter {

    public String getFullName();

    public String getId();

    public boolean isSelected();

    public void setFullName( String fullName );

    public void setId( String id );

    public void setSelected( boolean isSelected );

}
