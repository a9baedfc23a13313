package com.dalverix.android.sap.ui.fragments;

import android.content.Intent;

/**
 * A fragment that takes the result of a fragment it opened: the opened fragment has it as its
 * target fragment and hands its result over with the target request code.
 */
public interface ResultFragment {

	/**
	 * @param requestCode the target request code the opened fragment was given
	 * @param resultCode Activity.RESULT_OK or a code of the opened fragment, e.g.
	 *            InlineWebViewFragment.RESULT_CLOSED_BY_USER
	 * @param data the result data, may be null
	 */
	public void setResult(int requestCode, int resultCode, Intent data);

}
