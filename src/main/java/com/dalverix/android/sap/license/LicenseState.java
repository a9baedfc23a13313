/*
 * License state codes 0 to 4; declaration order differs from numeric order, with VALID being 1.
 */
package com.dalverix.android.sap.license;

public final class LicenseState {

	private LicenseState() { }

    public static final int UNDEFINED   = 0;
	public static final int INVALID 	= 2;
	public static final int TRIAL 		= 3;
	public static final int VALID 		= 1;
	public static final int FAILED 		= 4;

}
