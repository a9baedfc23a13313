/*
 * A button action: a serializable MWAActionImpl subclass whose action type code is fixed at 1.
 */
package com.dalverix.android.sap.materials.mwa;

import com.dalverix.sap.shared.materials.mwa.MWAActionButton;

import java.io.Serializable;

public class MWAActionButtonImpl extends MWAActionImpl implements MWAActionButton, Serializable
{
	private static final long serialVersionUID = -2093706730150027767L;

	@Override
	public int getMWAActionType()
	{
		return 1;
	}
}
