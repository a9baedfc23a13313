/*
 * Abstract serializable base for input definitions; each concrete subclass must supply its own
 * input type code.
 */
package com.dalverix.android.sap.materials.mwa;

import com.dalverix.sap.shared.materials.mwa.MWAInput;

import java.io.Serializable;

public abstract class MWAInputImpl implements MWAInput, Serializable
{
	private static final long serialVersionUID = -8494586247204700993L;

	@Override
	public abstract int getMWAInputType();
}
