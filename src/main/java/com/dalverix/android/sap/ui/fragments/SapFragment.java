package com.dalverix.android.sap.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments. The hosting activity tells the fragment shown at the moment about
 * the back key through {@link #onBackPressed()}.
 */
public abstract class SapFragment extends Fragment {

	/**
	 * Called when back is pressed while this fragment is shown, before the activity's normal back
	 * handling runs. Does nothing unless a fragment overrides it.
	 */
	public void onBackPressed() {
	}

}
