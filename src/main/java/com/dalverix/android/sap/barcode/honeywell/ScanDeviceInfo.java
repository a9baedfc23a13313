package com.dalverix.android.sap.barcode.honeywell;

import com.honeywell.ioctl.HoneywellIOCTL;

/**
 * Holds information about the scanning device.
 */
public final class ScanDeviceInfo {

   private ScanDeviceInfo() {
      // utility class, no instances needed
   }

   /**
    * Checks whether the app runs on a Honeywell device.
    *
    * @return Returns <code>true</code> if the Honeywell IOCTL class can be instantiated.
    */
   public static boolean isHoneywellDevice() {
      boolean isHoneywell = false;
      try {
         // Throwable is caught, not only Exception, because a missing library shows up as a
         // linkage Error such as NoClassDefFoundError when the class is first used.
         new HoneywellIOCTL();
         isHoneywell = true;
      }
      catch (Throwable t) {
         // Honeywell library not available: no Honeywell device
      }

      return isHoneywell;
   }
}
