/*
 * Distinct Date subtype, so MarshalDay can map it to xsd date separately from Time.
 */
package de.drarivel.sap.materials;

import java.util.Date;

public class Day extends Date {

	private static final long serialVersionUID = -505160413572020L;

	public Day() {
		super();
	}

	public Day(long date) {
		super(date);
	}

}
