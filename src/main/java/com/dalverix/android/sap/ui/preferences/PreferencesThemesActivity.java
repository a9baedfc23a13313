/*
 * Builds the theme and font size settings screen. The theme list is filled from the persistence
 * service once it binds. A theme change resets the active theme and sets a flag. On the next focus
 * change the flag is cleared, and the activity is recreated if the Android theme differs;
 * otherwise only the action bar color is updated.
 */
package com.dalverix.android.sap.ui.preferences;

import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;

import com.dalverix.android.sap.R;
import com.dalverix.sap.shared.materials.themes.SapTheme;

public class PreferencesThemesActivity extends SAPPreferenceActivity implements Preference.OnPreferenceChangeListener {

	private boolean themeChanged;

	@Override
	protected void createUIBeforeServices() {
		addPreferencesFromResource(R.xml.preferencesthemes);

		Preference preference = findPreference("theme");
		preference.setOnPreferenceChangeListener(this);

		preference = findPreference("font_size");
		preference.setOnPreferenceChangeListener(this);
	}

	/**
	 * Theme descriptions are the shown entries and theme names are the stored values, in the same
	 * order. If the selected name is null or matches no theme, the current default theme's name is
	 * selected instead.
	 */
	private void setThemeList() {
		final Object[] themes = getPersistenceService().getThemes();

		final String[] themeNames = new String[themes.length];
		final String[] themeDescriptions = new String[themes.length];

		for (int i = 0; i < themes.length; i++) {
			themeNames[i] = ((SapTheme) themes[i]).getName();
			themeDescriptions[i] = ((SapTheme) themes[i]).getDescription();
		}

		String selectedThemeName = getPersistenceService().getSelectedThemeName();
		boolean found = false;
		if (selectedThemeName != null) {
			for (int i = 0; i < themes.length; i++) {
				if (selectedThemeName.equals(((SapTheme) themes[i]).getName())) {
					found = true;
					break;
				}
			}
		}

		if (!found) {
			selectedThemeName = getPersistenceService().getCurrentDefaultTheme().getName();
		}

		final ListPreference listPreference = (ListPreference) findPreference("theme");
		listPreference.setEntries(themeDescriptions);
		listPreference.setEntryValues(themeNames);
		listPreference.setValue(selectedThemeName);

		// preset the summary here
		listPreference.setSummary(listPreference.getEntry());
	}

	@Override
	protected void onPersistenceServiceBinded() {
		setThemeList();
		final Preference preference = findPreference("font_size");
		preference.setSummary("" + getPersistenceService().getFontSize());
	}

	@Override
	protected void onCommunicationServiceBinded() {
		// nothing to do, no communication
	}

    @Override
    protected void onBackgroundCommunicationServiceBinded() {
    	//nothing to do    	
    }	
	

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		if ("theme".equals(preference.getKey())) {
			final ListPreference listPreference = ((ListPreference) preference);
			// The listener runs before the new value is stored, so the summary is looked up from
			// newValue and not from the preference.
			listPreference.setSummary(listPreference.getEntries()[listPreference.findIndexOfValue((String) newValue)]);
			getPersistenceService().resetActiveTheme();

			themeChanged = true;
		} else if ("font_size".equals(preference.getKey())) {
			preference.setSummary((String) newValue);
		}
		return true;
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The flag is checked on any focus change, gained or lost, and is cleared before the theme
		// is compared so the work runs once per change.
		if (themeChanged) {
			// reset flag
			themeChanged = false;

			final String selectedTheme = getPersistenceService().getActiveTheme().getAndroidTheme();

			if (!TextUtils.equals(getAndroidTheme(), selectedTheme)) {
				setAndroidTheme(selectedTheme);

				recreate();
			} else {
				// same Android theme, only update the action bar color
				setActionBarColor();
			}
		}
	}
}
