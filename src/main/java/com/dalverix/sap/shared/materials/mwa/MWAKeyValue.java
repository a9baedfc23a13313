package com.dalverix.sap.shared.materials.mwa;

/**
 * Tuple of key and value e.g. "Subject" and "Approve Request 123"
 */
public interface MWAKeyValue {

    /** The unique key (within a collection of MWAKeyValue) for locating this MWAKeyValue */
    public String getKey();

    public String getValue();

    /**
     * The key should stay unique within its collection, since it is used to locate the entry.
     */
    public void setKey( String key );

    public void setValue( String value );

    /**
     * Declared so implementations provide a readable form of the key and value.
     */
    public String toString();
}
