/*
 * Lists the stored client authentication certificate chain, with one plain preference per chain
 * entry whose title is that entry, in chain order. onPersistenceServiceBinded fills the empty
 * preference screen that createUIBeforeServices installs.
 */
package com.dalverix.android.sap.ui.preferences;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.dalverix.android.sap.R;

import java.util.Vector;

public class PreferencesCertificateInfoActivity extends SAPPreferenceActivity {

	@Override
	protected void onPersistenceServiceBinded() {
		PreferenceScreen prefScreen = this.getPreferenceScreen();

		// An empty chain leaves the screen blank.
		Vector<String> certChain = getPersistenceService().getClientAuthenticationCertificateChain();
		for (int i = 0; i < certChain.size(); i++) {
			Preference certPref = new Preference(this);
			certPref.setTitle(certChain.elementAt(i));
			prefScreen.addPreference(certPref);
		}
	}

	@Override
	protected void onCommunicationServiceBinded() {

	}

	@Override
	protected void onBackgroundCommunicationServiceBinded() {

	}

	@Override
	protected void createUIBeforeServices() {
		setTitle(this.getResources().getString(R.string.cert_info_title));
		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
	}

}
