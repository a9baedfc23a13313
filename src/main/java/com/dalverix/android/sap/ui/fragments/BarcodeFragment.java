package com.dalverix.android.sap.ui.fragments;

/**
 * Contract for fragments that take scanner input; both methods carry their own documentation
 * below.
 */
public interface BarcodeFragment
{
    /**
     * Returns true if the fragment implementing this interface is an interested observer of barcodes
     * received from the device (e.g., the scan trigger has been pressed).
     *
     * @return true if the fragment implementing this interface is an interested observer of barcodes
     *         received from the device
     */
    public boolean isBarcodeEnabled();

    /**
     * Called when a barcode has been received from the device (e.g., the scan trigger has been pressed)
     *
     * @param barcode the barcode payload without modifiers
     */
    public void onBarcodeReceived(String barcode);

}
