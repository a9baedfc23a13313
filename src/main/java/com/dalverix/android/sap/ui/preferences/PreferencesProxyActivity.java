/*
 * Builds the proxy settings screen from its XML resource. The proxy user name is shown as its
 * summary and kept up to date on each edit, and the port field gets a numeric keyboard.
 */
package com.dalverix.android.sap.ui.preferences;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.InputType;

import com.dalverix.android.sap.R;

public class PreferencesProxyActivity extends SAPPreferenceActivity implements Preference.OnPreferenceChangeListener {

	@Override
	protected void createUIBeforeServices() {
		addPreferencesFromResource(R.xml.preferencesproxy);

		final EditTextPreference proxyAuthUsernamePref = (EditTextPreference) findPreference("proxy_auth_user");
		proxyAuthUsernamePref.setOnPreferenceChangeListener(this);
		// Shows the stored user name at once. Later edits reach the summary through
		// onPreferenceChange.
		proxyAuthUsernamePref.setSummary(proxyAuthUsernamePref.getText());
		
		
		final EditTextPreference proxyPortPref = (EditTextPreference) findPreference("proxy_port");
		proxyPortPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	protected void onPersistenceServiceBinded() {
		// nothing to do
	}

	@Override
	protected void onCommunicationServiceBinded() {
		// nothing to do, no communication
	}

    @Override
    protected void onBackgroundCommunicationServiceBinded() {
    	//nothing
    }    
    
	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		if ("proxy_auth_user".equals(preference.getKey())) {
			// Returning true lets the preference store the value after the summary is updated.
			preference.setSummary((String) newValue);
		}
		return true;
	}
}
