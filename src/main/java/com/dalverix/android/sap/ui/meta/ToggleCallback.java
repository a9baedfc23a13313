/*
 * Called by ToggleLayout after a title tap opens or closes it.
 */
package com.dalverix.android.sap.ui.meta;

import android.widget.LinearLayout;

public interface ToggleCallback {

	public void onToggleOpen(LinearLayout toggleLayout);

	public void onToggleClose(LinearLayout toggleLayout);

}
