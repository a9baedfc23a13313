/*
 * Checks that converting pure red from ARGB to AHSL and back yields exactly the same four integer
 * components.
 */
package com.dalverix.android.sap.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class RGBColorUtilsTest {

	@Test
	public void redTurnedIntoHslAndBackStaysRed() {
		// argb2ahsl gives pure red the hue 1.0
		double[] ahsl = RGBColorUtils.argb2ahsl(255, 255, 0, 0);

		assertArrayEquals(new int[] { 255, 255, 0, 0 }, RGBColorUtils.ahsl2argb(ahsl[0], ahsl[1], ahsl[2], ahsl[3]));
	}
}
