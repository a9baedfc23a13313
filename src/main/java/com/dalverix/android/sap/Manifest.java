/*
 * Holds the name of the app's configuration permission as a constant.
 */
package com.dalverix.android.sap;

public final class Manifest {
   public static final class permission {
       public static final String CONFIG_PERMISSION = "com.mobileiron.isec7.sap.CONFIG_PERMISSION";
   }
}
