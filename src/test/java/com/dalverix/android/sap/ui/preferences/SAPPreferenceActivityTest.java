package com.dalverix.android.sap.ui.preferences;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.widget.ListAdapter;

import com.dalverix.android.sap.AppHost;
import com.dalverix.android.sap.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SAPPreferenceActivityTest {

	@Test
	public void settingsOfTheMainScreenOpenThePreferenceMainScreenWithItsServicesBound() {
		PreferencesMainActivity preferences = openFromMainScreen(new AppHost());

		assertNotNull(preferences.getCommunicationService());
		assertNotNull(preferences.getBackgroundCommunicationService());
		assertNotNull(preferences.getPersistenceService());
		assertNotNull(preferences.findPreference("configxml"));
		assertTrue(preferences.getListView().getAdapter().getCount() > 0);
	}

	/**
	 * Starts the app and opens the settings through the main screen's menu.
	 */
	public static PreferencesMainActivity openFromMainScreen(final AppHost host) {
		host.start();
		assertTrue(host.waitFor(() -> host.step() instanceof MainActivity, 10000));
		shadowOf(host.step()).clickMenuItem(-5);
		return (PreferencesMainActivity) host.step();
	}

	/**
	 * Taps the preference's row, as the user does.
	 */
	public static void click(SAPPreferenceActivity activity, String key) {
		ListAdapter adapter = activity.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
				activity.getListView().performItemClick(null, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}
}
