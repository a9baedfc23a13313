package com.dalverix.android.sap.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import com.dalverix.android.sap.AppHost;
import com.dalverix.android.sap.services.impl.PersistenceServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptedEditTextPreferenceTest {

	@Test
	public void proxyUserIsStoredEncryptedAndShownPlainAgain() {
		AppHost host = new AppHost();
		PreferencesMainActivity preferences = SAPPreferenceActivityTest.openFromMainScreen(host);
		SAPPreferenceActivityTest.click(preferences, "menu_proxy");
		PreferencesProxyActivity proxy = (PreferencesProxyActivity) host.step();

		((EditTextPreference) proxy.findPreference("proxy_auth_user")).setText("proxy user");

		assertNotEquals("proxy user", PreferenceManager.getDefaultSharedPreferences(proxy).getString("proxy_auth_user", null));
		assertEquals("proxy user", host.getService(PersistenceServiceImpl.class).getProxyUsername());

		proxy.finish();
		host.step();
		SAPPreferenceActivityTest.click(preferences, "menu_proxy");
		proxy = (PreferencesProxyActivity) host.step();
		assertEquals("proxy user", proxy.findPreference("proxy_auth_user").getSummary());
	}
}
