package com.dalverix.android.sap.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.dalverix.android.sap.AppHost;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.meta.TrialRequestDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoBackendsFragmentTest {

	@Test
	public void withoutLicenseTheMainScreenOffersTheSetupWithTrialRequest() {
		AppHost host = new AppHost();
		MainActivity main = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// the main screen is filled once the persistence service has loaded (on its own thread)
		assertTrue(host.waitFor(() -> StandInMain.shownFragment(main) instanceof NoBackendsFragment, 10000));
		NoBackendsFragment noBackends = (NoBackendsFragment) StandInMain.shownFragment(main);
		assertEquals(main.getString(R.string.main_select_setup) + ":",
				StandInMain.views(noBackends.getView(), android.widget.TextView.class).get(0).getText().toString());
		Button trialRequest = StandInMain.views(noBackends.getView(), Button.class).get(0);
		assertEquals(main.getString(R.string.request_trial_license), trialRequest.getText().toString());

		trialRequest.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof TrialRequestDialog);
	}
}
