package com.dalverix.sap.shared.materials.erp;

/**
 * Interface for an inventory location, identified by a short id and a readable description.
 */
public interface InventoryLocation {
    
    /** gets the id of the inventory location e.g. "01" */
    public String getId();
    /** gets the description of the inventory location e.g. "Working Storage" */
    public String getLocation();
    public boolean isSelected();
    public void setId(String id);
    /**
     * The parameter holds the description that getLocation returns.
     */
    public void setLocation(String inventoryString);
    public void setSelected(boolean isSelected);
    
    public String toString();
}
