/*
 * Distinct Date subtype, so MarshalTime can map it to xsd time separately from Day.
 */
package de.drarivel.sap.materials;

import java.util.Date;

public class Time extends Date {

	private static final long serialVersionUID = -4696203140427724835L;

	public Time() {
		super();
	}

	public Time(long date) {
		super(date);
	}

}
