/*
 * Builds and runs the backend settings screen. It loads an XML preference layout. Once the
 * persistence service is bound, it fills the cache time-to-live and page-reload lists and adds a
 * category for each visible backend, or for each group sharing one login, with username, password
 * and visibility controls. All edits pass through one change listener, which routes by key prefix
 * ("backend_username_", "backend_password_", "backend_visible_") followed by a credentials or
 * backend id, and writes results back to PersistenceService. Two fields, the ids of backends
 * visible on entry and a username-changed flag, let onDestroy decide which reload flags to raise.
 */
package com.dalverix.android.sap.ui.preferences;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.AndroidLicenseUtils;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;

import java.util.Vector;

/**
 * Preference screen that is its own listener for list, checkbox and text preference changes. The
 * preferences looked up by key here come from the XML loaded in createUIBeforeServices, so that
 * layout must be in place before onPersistenceServiceBinded runs.
 */
public class PreferencesBackendsActivity extends SAPPreferenceActivity implements Preference.OnPreferenceChangeListener {

	private static final String LOG_TAG = "PreferencesBackendsActivity";

	/**
	 * Internal ids of the backends that were visible when the service was bound. onDestroy
	 * compares current visibility against this snapshot.
	 */
	private Vector<String> initialBackendIds = new Vector<String>();
	/**
	 * Set once a username edit is accepted. onDestroy then raises every reload flag instead of
	 * diffing visibility.
	 */
	private boolean usernameChanged = false;

	@Override
	protected void createUIBeforeServices() {
		addPreferencesFromResource(R.xml.preferencesbackends);
		// These three keys are defined in the XML. Registering them lets onPreferenceChange
		// refresh list summaries and switch credential storage mode.
		findPreference("user_time_to_live").setOnPreferenceChangeListener(this);
		findPreference("user_reload_interval").setOnPreferenceChangeListener(this);
		findPreference("allow_password_storage").setOnPreferenceChangeListener(this);
	}

	/**
	 * Records only backends that are visible right now. A backend that merely offers a visibility
	 * choice but is hidden is not recorded, so turning it on later counts as newly visible in
	 * onDestroy.
	 */
	private void storeInitiallyVisibleBackends() {
		PersistenceService ps = getPersistenceService();
		Vector<DataServiceBackend> backends = ps.getDataServiceBackends();
		for (int i = 0; i < backends.size(); i++) {
			DataServiceBackend backend = backends.elementAt(i);
			if (backend.isVisible()) {
				initialBackendIds.addElement(backend.getInternalId());
			}
		}
	}

	/**
	 * Fills the cache time-to-live list. Values are milliseconds, "0" means always online, and the
	 * two special values -1 and -2 select the service's default and maximum. If client
	 * configuration is not allowed, the current value is treated as -1, so the summary shows
	 * Default and the list is disabled.
	 */
	private void setUserTimeToLiveValues() {

		long currentUserTTL = getPersistenceService().getUserTimeToLive();
		if (!getPersistenceService().isClientConfigurationAllowed()) {
			currentUserTTL = -1;
		}
		long defTTL = getPersistenceService().getDefaultTimeToLive();
		String defTTLdesc = generateDefaultTimeToLiveDescription(defTTL);
		long maxTIC = getPersistenceService().getMaximumTimeInCache();
		String maxTICdesc = generateMaximumTimeInCacheDescription(maxTIC);
		// 11 slots hold always online, eight fixed durations, Default and Maximum. With a maximum
		// time in cache of 0 only always online, Default and Maximum remain, at indexes 0, 1 and
		// 2.
		int size = 11;
		if (maxTIC == 0) {
			size = 3; // only "Always online", Default and Maximum
		}

		int selectedIndex = 0;

		String[] entries = new String[size];
		String[] entryValues = new String[size];

		entries[0] = getResources().getString(R.string.options_data_services_ttl_always_online);
		entryValues[0] = "0"; // 0 milliseconds means "Always online"
		if (size > 3) {
			entries[1] = "5 " + getResources().getString(R.string.minute_abbr);
			entryValues[1] = Long.toString(300000);
			
			entries[2] = "10 " + getResources().getString(R.string.minute_abbr);
			entryValues[2] = Long.toString(600000);
			
			entries[3] = "15 " + getResources().getString(R.string.minute_abbr);
			entryValues[3] = Long.toString(900000);
			
			entries[4] = "30 " + getResources().getString(R.string.minute_abbr);
			entryValues[4] = Long.toString(1800000);
			
			entries[5] = "1 " + getResources().getString(R.string.hour_abbr);
			entryValues[5] = Long.toString(3600000);
			
			entries[6] = "2 " + getResources().getString(R.string.hours_abbr);
			entryValues[6] = Long.toString(7200000);
			
			entries[7] = "6 " + getResources().getString(R.string.hours_abbr);
			entryValues[7] = Long.toString(21600000);
			
			entries[8] = "1 " + getResources().getString(R.string.day);
			entryValues[8] = Long.toString(86400000);

			// Only exact matches select a fixed entry. A stored value such as 120000 ms matches
			// nothing and leaves selectedIndex at 0, so the list shows the always-online entry.
			if (300000 == currentUserTTL) {
				selectedIndex = 1;
			} else if (600000 == currentUserTTL) {
				selectedIndex = 2;
			} else if (900000 == currentUserTTL) {
				selectedIndex = 3;
			} else if (1800000 == currentUserTTL) {
				selectedIndex = 4;
			} else if (3600000 == currentUserTTL) {
				selectedIndex = 5;
			} else if (7200000 == currentUserTTL) {
				selectedIndex = 6;
			} else if (21600000 == currentUserTTL) {
				selectedIndex = 7;
			} else if (86400000 == currentUserTTL) {
				selectedIndex = 8;
			}
		}

		// "-1" = not forced / Default
		entries[size - 2] = "Default (" + defTTLdesc + ")";
		// Default and Maximum always take the last two slots, whatever the size: indexes 9 and 10
		// with 11 entries, 1 and 2 with 3.
		entryValues[size - 2] = Long.toString(-1L);
		// "-2" = not forced / Maximum
		entries[size - 1] = "Maximum (" + maxTICdesc + ")";
		entryValues[size - 1] = Long.toString(-2L);

		// check if there is a non-standard value defined here and prepare
		// selectedIndex
		if (-1L == currentUserTTL) {
			// Handled after the fixed durations so that -1 and -2 work in the 3-entry case too,
			// where the duration branch is skipped.
			selectedIndex = size - 2;
		} else if (-2L == currentUserTTL) {
			selectedIndex = size - 1;
		}

		ListPreference userTTLList = (ListPreference) findPreference("user_time_to_live");
		userTTLList.setEntries(entries);
		userTTLList.setEntryValues(entryValues);
		// Without client configuration the stored value is left untouched. Only the summary and
		// the enabled state reflect the forced Default.
		if (getPersistenceService().isClientConfigurationAllowed()) {
			userTTLList.setValueIndex(selectedIndex);
		}
		userTTLList.setSummary(getResources().getString(R.string.options_use_cache_when_online) + ": "
				+ entries[selectedIndex]);

		userTTLList.setEnabled(getPersistenceService().isClientConfigurationAllowed());
	}

	/**
	 * Fills the auto-reload interval list in minutes ("0" is never, -1 is the service default).
	 * There is no Maximum entry and no client-configuration gate, so all 10 entries are always
	 * present.
	 */
	private void setUserReloadIntervalValues() {
		int currentUserReloadInterval = getPersistenceService().getUserAutoReloadPageInterval();
		int defReloadInterval = getPersistenceService().getDefaultAutoReloadPageIntervalMinutes();
		String defReloadIntervalDesc = generateDefaultReloadIntervalDescription(defReloadInterval);
		int size = 10;

		int selectedIndex = 0;

		String[] entries = new String[size];
		String[] entryValues = new String[size];

		entries[0] = getResources().getString(R.string.options_data_services_reload_interval_never);
		entryValues[0] = "0"; // 0 minutes means "never"

		entries[1] = "5 " + getResources().getString(R.string.minute_abbr);
		entryValues[1] = Integer.toString(5);
		
		entries[2] = "10 " + getResources().getString(R.string.minute_abbr);
		entryValues[2] = Integer.toString(10);
		
		entries[3] = "15 " + getResources().getString(R.string.minute_abbr);
		entryValues[3] = Integer.toString(15);
		
		entries[4] = "30 " + getResources().getString(R.string.minute_abbr);
		entryValues[4] = Integer.toString(30);
		
		entries[5] = "1 " + getResources().getString(R.string.hour_abbr);
		entryValues[5] = Integer.toString(60);
		
		entries[6] = "2 " + getResources().getString(R.string.hours_abbr);
		entryValues[6] = Integer.toString(120);
		
		entries[7] = "6 " + getResources().getString(R.string.hours_abbr);
		entryValues[7] = Integer.toString(360);
		
		entries[8] = "1 " + getResources().getString(R.string.day);
		entryValues[8] = Integer.toString(1440);

		// Values outside the fixed list fall back to index 0. For example, 45 minutes selects
		// "never".
		if (5 == currentUserReloadInterval) {
			selectedIndex = 1;
		} else if (10 == currentUserReloadInterval) {
			selectedIndex = 2;
		} else if (15 == currentUserReloadInterval) {
			selectedIndex = 3;
		} else if (30 == currentUserReloadInterval) {
			selectedIndex = 4;
		} else if (60 == currentUserReloadInterval) {
			selectedIndex = 5;
		} else if (120 == currentUserReloadInterval) {
			selectedIndex = 6;
		} else if (360 == currentUserReloadInterval) {
			selectedIndex = 7;
		} else if (1440 == currentUserReloadInterval) {
			selectedIndex = 8;
		}

		// "-1" means "Default"
		entries[9] = "Default (" + defReloadIntervalDesc + ")";
		entryValues[9] = Integer.toString(-1);

		// check if there is a non-standard value defined here and prepare
		// selectedIndex
		if (-1 == currentUserReloadInterval) {
			selectedIndex = 9;
		}

		ListPreference userReloadIntervalList = (ListPreference) findPreference("user_reload_interval");
		userReloadIntervalList.setEntries(entries);
		userReloadIntervalList.setEntryValues(entryValues);
		// Unlike the time-to-live list, the selected value is written back unconditionally. An
		// unmatched stored interval is therefore replaced by the entry at selectedIndex.
		userReloadIntervalList.setValueIndex(selectedIndex);
		userReloadIntervalList.setSummary(getResources().getString(R.string.options_for_auto_reload_pages) + ": "
				+ entries[selectedIndex]);
	}

	/**
	 * Adds the per-backend categories. A first pass finds which known auth types are present among
	 * the shown backends. A second pass adds one category per username or certificate backend, one
	 * shared category for all "oneforall" backends and one per SSO system name. Later backends of
	 * the same group are folded into the first one's title and checkboxes.
	 */
	private void addBackendPreferences() {
		PreferenceScreen prefScreen = getPreferenceScreen();
		Vector<DataServiceBackend> dataServiceBackends = getPersistenceService().getDataServiceBackends();

		boolean demoOrTrial;

		// Demo builds, and trial builds that are not quickstart, get disabled credential fields
		// and an extra note.
		if (getPersistenceService().isDemo()
				|| (getPersistenceService().isTrial() && !getPersistenceService().isQuickstart())) {
			demoOrTrial = true;
		} else {
			demoOrTrial = false;
		}

		boolean multiBackendAllowed = getPersistenceService().isMultiBackendAllowed();

		// check if known auth types exist
		boolean usernameAuth = false;
		boolean oneforallAuth = false;
		boolean ssoAuth = false;
		boolean certificateAuth = false;
		int dataServiceBackendsNum = 0;
		for (int i = 0; i < dataServiceBackends.size(); i++) {
			// Without multi-backend permission only the backend at index 0 is considered here and
			// in the second loop.
			if (i == 0 || multiBackendAllowed) {
				DataServiceBackend backend = dataServiceBackends.elementAt(i);
				if (backend != null && (backend.isVisible() || backend.isVisibilityChoice())) {
					dataServiceBackendsNum++;
					if ("username".equals(backend.getAuthType())) {
						usernameAuth = true;
					}
					if ("oneforall".equals(backend.getAuthType())) {
						oneforallAuth = true;
					}
					if ("sso".equals(backend.getAuthType())) {
						ssoAuth = true;
					}
					if ("certificate".equals(backend.getAuthType())) {
						certificateAuth = true;
					}
				}
			}
		}
		// Backend categories are built when at least one shown backend uses a known auth type, or
		// when there are none at all. In that case only a "no backends" placeholder appears. A
		// list whose shown backends all use other auth types gets no backend entries.
		boolean knownAuthTypeFound = (usernameAuth || oneforallAuth || ssoAuth || certificateAuth);

		// skip if no backend uses a known auth type, unless there are no backends at all
		if (knownAuthTypeFound || dataServiceBackendsNum == 0) {

			// add demo mode note if necessary
			if (demoOrTrial && (usernameAuth || oneforallAuth)) {
				// The note goes into the general category from the XML, and only when
				// username-style credentials would be shown disabled.
				PreferenceCategory generalCategory = (PreferenceCategory) findPreference("backends_general");
				Preference loginInDemoPref = new Preference(this);
				loginInDemoPref.setTitle(R.string.options_data_services_demo_mode);
				loginInDemoPref.setSummary(R.string.options_data_services_login_data_demo);
				loginInDemoPref.setPersistent(false);
				loginInDemoPref.setSelectable(false);
				generalCategory.addPreference(loginInDemoPref);
			}
			// add backend header if no backends
			if (dataServiceBackendsNum == 0) {
				// A header category is created here because no backend category will supply one.
				PreferenceCategory prefBackendCategory = new PreferenceCategory(this);
				prefBackendCategory.setTitle(R.string.options_data_services_backends);
				prefScreen.addPreference(prefBackendCategory);
				Preference noBackendsPref = new Preference(this);
				noBackendsPref.setTitle(R.string.options_data_services_no_backends);
				noBackendsPref.setPersistent(false);
				noBackendsPref.setSelectable(false);
				prefBackendCategory.addPreference(noBackendsPref);
			}

			// These track groups that already have a category, so later "oneforall" backends and
			// SSO backends of an already-seen system name are not listed again on their own.
			boolean oneforallBackendsProcessed = false;
			Vector<String> processedSSOSystems = new Vector<String>();
			for (int i = 0; i < dataServiceBackends.size(); i++) {
				if (i == 0 || multiBackendAllowed) {
					DataServiceBackend backend = dataServiceBackends.elementAt(i);
					// A backend gets its own category only if it is shown. For "oneforall" it must
					// also be the first of its kind. For "sso" its system name must not have been
					// seen yet.
					if ((backend.isVisible() || backend.isVisibilityChoice())
							&& (!"oneforall".equals(backend.getAuthType()) || (!oneforallBackendsProcessed && oneforallAuth))
							&& (!"sso".equals(backend.getAuthType()) || (!processedSSOSystems
									.contains(backend.getSSOLoginSystemName()) && ssoAuth))) {
						if ("oneforall".equals(backend.getAuthType())) {
							oneforallBackendsProcessed = true;
						} else if ("sso".equals(backend.getAuthType())
								&& backend.getSSOLoginSystemName() != null) {
							// A null system name is never added, so contains(null) stays false and
							// each SSO backend without a system name gets its own category.
							processedSSOSystems.addElement(backend.getSSOLoginSystemName());
						}

						boolean additionalBackendsFound = false;
						StringBuffer additionalBackendsDescr = new StringBuffer("");
						Vector<DataServiceBackend> additionalVisibilityChoiceBackends = new Vector<DataServiceBackend>();
						if (multiBackendAllowed) {
							// The search starts after the current index, so only later backends of
							// the same group are merged. Earlier ones were already skipped by the
							// condition above.
							additionalBackendsFound = checkForAdditionalBackends(backend, dataServiceBackends, i + 1,
									additionalBackendsDescr, additionalVisibilityChoiceBackends);
						}

						// Merged titles can grow long ("A, B, C"), so when the bound view is
						// itself a TextView it is forced onto one line and cut off with an
						// ellipsis at the end.
						PreferenceCategory prefBackendCategory = new PreferenceCategory(this) {

							@Override
							protected void onBindView(View view) {
								super.onBindView(view);

								if (view instanceof TextView) {
									TextView tv = (TextView) view;
									tv.setEllipsize(TextUtils.TruncateAt.END);
									tv.setLines(1);
									tv.setSingleLine();
								}
							}

						};
						if (!additionalBackendsFound) {
							prefBackendCategory.setTitle(backend.getDescription());
						} else {
							// For example, the backends "Sales" and "Finance" sharing one login
							// produce the title "Sales, Finance".
							prefBackendCategory.setTitle(backend.getDescription() + additionalBackendsDescr.toString());
						}
						prefScreen.addPreference(prefBackendCategory);
						if (backend.isShowDataUrlInOptions()) {
							Preference dataUrlPref = new Preference(this);
							dataUrlPref.setTitle(R.string.options_data_services_data);
							dataUrlPref.setSummary(backend.getDataUrl());
							dataUrlPref.setPersistent(false);
							dataUrlPref.setSelectable(false);
							prefBackendCategory.addPreference(dataUrlPref);
						}
						if (backend.isShowConfigUrlInOptions()) {
							Preference configUrlPref = new Preference(this);
							configUrlPref.setTitle(R.string.options_data_services_config);
							configUrlPref.setSummary(backend.getConfigUrl());
							configUrlPref.setPersistent(false);
							configUrlPref.setSelectable(false);
							prefBackendCategory.addPreference(configUrlPref);
						}

						// Fields are keyed by credentials id. Username backends use their own
						// internal id, "oneforall" backends a shared global id, and SSO backends
						// the id of their SSO configuration. updateBackendPreferences rebuilds the
						// same keys.
						if ("username".equals(backend.getAuthType())) {
							addUserPassPreferences(prefBackendCategory, backend.getInternalId(), demoOrTrial, null);
						} else if ("oneforall".equals(backend.getAuthType())) {
							addUserPassPreferences(prefBackendCategory,
									"com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL", demoOrTrial, null);

						} else if ("sso".equals(backend.getAuthType())) {
							// The SSO configuration is looked up by system name. If the name is
							// null or no configuration matches, an explanatory message is shown
							// instead of credential fields.
							SSOLoginConfiguration ssoConfig = null;
							if (backend.getSSOLoginSystemName() != null) {
								ssoConfig = getPersistenceService().getSSOConfigBySystemName(
										backend.getSSOLoginSystemName());
							}
							if (ssoConfig != null) {
								addUserPassPreferences(prefBackendCategory, ssoConfig.getInternalId(), demoOrTrial,
										ssoConfig);
							} else {
								Preference ssoErrorPref = new Preference(this);
								ssoErrorPref.setTitle(R.string.options_backend_authentication_sso);
								ssoErrorPref
										.setSummary(R.string.options_backend_authentication_sso_but_no_sso_system_found);
								ssoErrorPref.setPersistent(false);
								ssoErrorPref.setSelectable(false);
								if (demoOrTrial) {
									ssoErrorPref.setEnabled(false);
								}
								prefBackendCategory.addPreference(ssoErrorPref);
							}
						} else if ("certificate".equals(backend.getAuthType())) {
							// Certificate backends only get an informational entry; there are no
							// credentials to edit.
							Preference certMsgPref = new Preference(this);
							certMsgPref.setTitle(R.string.options_backend_authentication_by_certificate);
							certMsgPref.setPersistent(false);
							certMsgPref.setSelectable(false);
							if (demoOrTrial) {
								certMsgPref.setEnabled(false);
							}
							prefBackendCategory.addPreference(certMsgPref);
						}

						// A single backend's checkbox uses the plain "visible" title. Its key
						// carries the backend id so onPreferenceChange can find and update that
						// backend.
						if (!additionalBackendsFound) {
							if (backend.isVisibilityChoice()) {
								CheckBoxPreference visiblePref = new CheckBoxPreference(this);
								visiblePref.setTitle(R.string.options_data_services_visible);
								visiblePref.setKey("backend_visible_" + backend.getInternalId());
								visiblePref.setOnPreferenceChangeListener(this);
								prefBackendCategory.addPreference(visiblePref);
							}
						} else {
							if (backend.isVisibilityChoice()) {
								CheckBoxPreference visiblePref = new CheckBoxPreference(this);
								// In a merged category every checkbox is prefixed with its
								// backend's description, since several appear side by side.
								visiblePref.setTitle(backend.getDescription() + " "
										+ getResources().getString(R.string.options_data_services_visible));
								visiblePref.setKey("backend_visible_" + backend.getInternalId());
								visiblePref.setOnPreferenceChangeListener(this);
								prefBackendCategory.addPreference(visiblePref);
							}
							// Only later backends that offer a visibility choice were collected,
							// so each gets its own checkbox in the shared category.
							for (int j = 0; j < additionalVisibilityChoiceBackends.size(); j++) {
								DataServiceBackend dsBackend = additionalVisibilityChoiceBackends.elementAt(j);
								if (dsBackend.isVisibilityChoice()) {
									CheckBoxPreference visiblePref = new CheckBoxPreference(this);
									visiblePref.setTitle(dsBackend.getDescription()
											+ " "
											+ getResources().getString(R.string.options_data_services_visible));
									visiblePref.setKey("backend_visible_" + dsBackend.getInternalId());
									visiblePref.setOnPreferenceChangeListener(this);
									prefBackendCategory.addPreference(visiblePref);
								}
							}
						}
					}
				}
			}
		} // end if authTypeFound
	}

	/**
	 * Adds a username field and a password field for one credentials id and decides whether they
	 * are enabled. Demo or trial disables both. For SSO, the configuration's storage method
	 * overrides the global password-storage setting. Otherwise the fields follow the
	 * "allow_password_storage" setting.
	 */
	private void addUserPassPreferences(PreferenceCategory prefBackendCategory, String credentialsId, boolean demoOrTrial,
			SSOLoginConfiguration ssoConfig) {

		EditTextPreference usernamePref = new EncryptedEditTextPreference(this);
		usernamePref.setTitle(R.string.options_data_services_username);
		usernamePref.getEditText().setRawInputType(0x80091);
		usernamePref.getEditText().setSingleLine();
		// The key suffix is the credentials id. onPreferenceChange strips the prefix to get it
		// back.
		usernamePref.setKey("backend_username_" + credentialsId);
		if (!demoOrTrial) {
			// The summary shows the stored username. In demo or trial mode it is left unset.
			usernamePref.setSummary(getPersistenceService().getPersistentCredentials(credentialsId).getUsername());
		}
		usernamePref.setOnPreferenceChangeListener(this);
		prefBackendCategory.addPreference(usernamePref);

		EditTextPreference passwordPref = new EncryptedEditTextPreference(this);
		passwordPref.setTitle(R.string.options_data_services_password);
		passwordPref.getEditText().setInputType(0x80);
		passwordPref.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
		// The password field gets no summary, so its stored value is never displayed on the
		// screen.
		passwordPref.setKey("backend_password_" + credentialsId);
		passwordPref.setOnPreferenceChangeListener(this);
		prefBackendCategory.addPreference(passwordPref);

		boolean usePasswordStorageOption = true;

		if (demoOrTrial) {
			usePasswordStorageOption = false;
			usernamePref.setEnabled(false);
			passwordPref.setEnabled(false);
		} else if (ssoConfig != null) {
			// The method is compared case-insensitively. "Persistent" always enables editing.
			// "Transient" and "None" always disable it. Any other value, or a null one, keeps the
			// global password-storage rule below.
			if ("Persistent".equalsIgnoreCase(ssoConfig
					.getCredentialsStorageMethod())) {
				usePasswordStorageOption = false;
				usernamePref.setEnabled(true);
				passwordPref.setEnabled(true);
			} else if ("Transient".equalsIgnoreCase(ssoConfig
					.getCredentialsStorageMethod())
					|| "None".equalsIgnoreCase(ssoConfig
							.getCredentialsStorageMethod())) {
				usePasswordStorageOption = false;
				usernamePref.setEnabled(false);
				passwordPref.setEnabled(false);
			}
		}

		if (usePasswordStorageOption) {
			if (getPersistenceService().isClientConfigurationAllowed()) {
				// Both fields are bound to the "allow_password_storage" checkbox. While it is
				// unchecked the framework disables them.
				usernamePref.setDependency("allow_password_storage");
				passwordPref.setDependency("allow_password_storage");
			} else {
				// Without client configuration, onPersistenceServiceBinded replaces that checkbox
				// with a non-persistent, disabled copy, so the fields are enabled directly from
				// the service's setting.
				boolean pwStorageAllowed = (getPersistenceService().isPasswordStorageAllowed());
				usernamePref.setEnabled(pwStorageAllowed);
				passwordPref.setEnabled(pwStorageAllowed);
			}
		}
	}

	/**
	 * Reloads stored credentials into existing fields after password storage was toggled. Only the
	 * backends that addBackendPreferences gave fields are considered.
	 */
	private void updateBackendPreferences() {
		PersistenceService ps = getPersistenceService();
		Vector<DataServiceBackend> backends = ps.getDataServiceBackends();

		boolean oneForAllAuthFound = false;
		Vector<String> ssoSystems = new Vector<String>();
		for (int i = 0; i < backends.size(); i++) {
			DataServiceBackend backend = backends.elementAt(i);
			// Applies the same skip rule as addBackendPreferences, so only backends that received
			// fields are looked up by key.
			if ((i > 0 && !ps.isMultiBackendAllowed()) || !(backend.isVisible() || backend.isVisibilityChoice())) {
				continue;
			}
			if ("username".equals(backend.getAuthType())) {
				SapBackendCredentials credentials = ps.getPersistentCredentials(backend.getInternalId());
				EditTextPreference usernamePref = (EditTextPreference) findPreference("backend_username_"
						+ backend.getInternalId());
				usernamePref.setText(credentials.getUsername());
				usernamePref.setSummary(credentials.getUsername());
				EditTextPreference passwordPref = (EditTextPreference) findPreference("backend_password_"
						+ backend.getInternalId());
				passwordPref.setText(credentials.getPassword());

			} else if ("oneforall".equals(backend.getAuthType())) {
				// All "oneforall" backends share the global credentials id, so that field pair is
				// refreshed once after the loop.
				oneForAllAuthFound = true;

			} else if ("sso".equals(backend.getAuthType())) {
				if (backend.getSSOLoginSystemName() != null) {
					// SSO system names are de-duplicated because backends of one system share a
					// single field pair keyed by the configuration's id.
					if (!ssoSystems.contains(backend.getSSOLoginSystemName())) {
						ssoSystems.addElement(backend.getSSOLoginSystemName());
					}
				}
			}
		}

		// set oneforall credentials
		if (oneForAllAuthFound) {
			SapBackendCredentials credentials = ps.getPersistentCredentials("com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
			EditTextPreference usernamePref = (EditTextPreference) findPreference("backend_username_"
					+ "com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
			usernamePref.setText(credentials.getUsername());
			usernamePref.setSummary(credentials.getUsername());
			EditTextPreference passwordPref = (EditTextPreference) findPreference("backend_password_"
					+ "com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
			passwordPref.setText(credentials.getPassword());
		}

		// set sso credentials
		for (int i = 0; i < ssoSystems.size(); i++) {
			SSOLoginConfiguration ssoConfig = getPersistenceService().getSSOConfigBySystemName(
					ssoSystems.elementAt(i));
			if (ssoConfig != null) {
				SapBackendCredentials credentials = ps.getPersistentCredentials(ssoConfig.getInternalId());
				EditTextPreference usernamePref = (EditTextPreference) findPreference("backend_username_"
						+ ssoConfig.getInternalId());
				usernamePref.setText(credentials.getUsername());
				usernamePref.setSummary(credentials.getUsername());
				EditTextPreference passwordPref = (EditTextPreference) findPreference("backend_password_"
						+ ssoConfig.getInternalId());
				passwordPref.setText(credentials.getPassword());
			}
		}

	}

	/**
	 * Searches backends after startIndex for ones in the same login group as the given backend:
	 * every later "oneforall" backend, or every later "sso" backend with an equal system name. The
	 * search does not check visibility. It appends ", description" for each match to the buffer
	 * and collects the matches that offer a visibility choice. The return value is true if any
	 * match was found. Other auth types, or an SSO backend without a system name, leave both
	 * outputs untouched and return false.
	 */
	private boolean checkForAdditionalBackends(DataServiceBackend backend, Vector<DataServiceBackend> dataServiceBackends,
			int startIndex, StringBuffer additionalBackendsDescr, Vector<DataServiceBackend> additionalVisibilityChoiceBackends) {
		boolean additionalBackendsFound = false;
		if ("oneforall".equals(backend.getAuthType())) {
			if (dataServiceBackends.size() > startIndex) {
				// check for further backends with same auth type
				for (int i = startIndex; i < dataServiceBackends.size(); i++) {
					DataServiceBackend dsBackend = dataServiceBackends.elementAt(i);
					if ("oneforall".equals(dsBackend.getAuthType())) {
						additionalBackendsFound = true;
						additionalBackendsDescr.append(", " + dsBackend.getDescription());
						if (dsBackend.isVisibilityChoice()) {
							additionalVisibilityChoiceBackends.addElement(dsBackend);
						}
					}
				}
			}
		} else if ("sso".equals(backend.getAuthType()) && backend.getSSOLoginSystemName() != null) {
			if (dataServiceBackends.size() > startIndex) {
				// check for further backends with same auth type and sso login system
				for (int i = startIndex; i < dataServiceBackends.size(); i++) {
					DataServiceBackend dsBackend = dataServiceBackends.elementAt(i);
					if ("sso".equals(dsBackend.getAuthType())
							&& backend.getSSOLoginSystemName().equals(dsBackend.getSSOLoginSystemName())) {
						additionalBackendsFound = true;
						additionalBackendsDescr.append(", " + dsBackend.getDescription());
						if (dsBackend.isVisibilityChoice()) {
							additionalVisibilityChoiceBackends.addElement(dsBackend);
						}
					}
				}
			}
		}
		return additionalBackendsFound;
	}

	/**
	 * Turns the default time-to-live in milliseconds into readable text. Long.MAX_VALUE and 0 map
	 * to the maximum and always-online labels. Below one hour the unit is minutes, below one day
	 * hours, otherwise days. A whole count is printed as an integer; anything else is rounded to
	 * one decimal.
	 */
	private String generateDefaultTimeToLiveDescription(long defTTL) {
		String defTTLdesc = "";
		if (defTTL == Long.MAX_VALUE) {
			defTTLdesc = getResources().getString(R.string.options_data_services_ttl_max).toLowerCase();
		} else if (defTTL == 0) { // Always online
			defTTLdesc = getResources().getString(R.string.options_data_services_ttl_always_online).toLowerCase();
		} else if (defTTL < (60 * 60 * 1000)) { // below 1 hour
			double numMins = defTTL / (1000d * 60);
			if ((defTTL % (1000 * 60)) == 0) { // exactly x minutes
				int numMinsInt = (int) numMins;
				defTTLdesc = numMinsInt + " " + getResources().getString(R.string.minute_abbr);
			} else { // x.y / 10 minutes
				// Rounds half up to one decimal. For example, 90000 ms gives 1.5 minutes: 15.0 +
				// 0.5 truncates to 15, then 15 / 10.0 = 1.5.
				numMins = ((int) ((10 * numMins) + 0.5)) / 10.0;
				defTTLdesc = numMins + " " + getResources().getString(R.string.minute_abbr);
			}
		} else if (defTTL < (24 * 60 * 60 * 1000)) { // below 1 day
			double numHours = defTTL / (1000d * 60 * 60);
			if ((defTTL % (1000 * 60 * 60)) == 0) { // exactly x hour(s)
				int numHoursInt = (int) numHours;
				// Only whole counts get the singular label for 1. Fractional values always use the
				// plural label, for example 5400000 ms becomes "1.5" plus hours_abbr.
				defTTLdesc = numHoursInt
						+ " "
						+ ((numHoursInt == 1) ? getResources().getString(R.string.hour_abbr) : getResources().getString(
								R.string.hours_abbr));
			} else { // x.y / 10 hours
				numHours = ((int) ((10 * numHours) + 0.5)) / 10.0;
				defTTLdesc = numHours + " " + getResources().getString(R.string.hours_abbr);
			}
		} else { // days
			double numDays = defTTL / (1000d * 60 * 60 * 24);
			if ((defTTL % (1000 * 60 * 60 * 24)) == 0) { // exactly x day(s)
				int numDaysInt = (int) numDays;
				defTTLdesc = numDaysInt + " "
						+ ((numDaysInt == 1) ? getResources().getString(R.string.day) : getResources().getString(R.string.days));
			} else { // x.y / 10 days
				numDays = ((int) ((10 * numDays) + 0.5)) / 10.0;
				defTTLdesc = numDays + " " + getResources().getString(R.string.days);
			}
		}
		return defTTLdesc;
	}

	/**
	 * Any finite, non-zero maximum is shown in whole days, truncated: 129600000 ms (1.5 days) is
	 * shown as 1 day, and anything below a day is shown as 0 days.
	 */
	private String generateMaximumTimeInCacheDescription(long maxTIC) {
		String maxTICdesc = "";
		if (maxTIC == Long.MAX_VALUE) {
			maxTICdesc = getResources().getString(R.string.options_data_services_ttl_max).toLowerCase();
		} else if (maxTIC == 0) { // Always online
			maxTICdesc = getResources().getString(R.string.options_data_services_ttl_always_online).toLowerCase();
		} else { // days
			int numDays = (int) (maxTIC / (1000 * 60 * 60 * 24));
			maxTICdesc = numDays + " "
					+ ((numDays == 1) ? getResources().getString(R.string.day) : getResources().getString(R.string.days));
		}
		return maxTICdesc;
	}

	/**
	 * Same scheme as the time-to-live text, but the input is in minutes and there is no maximum
	 * case. For example, 45 gives "45" plus minute_abbr, 90 gives 1.5 hours and 2880 gives 2 days.
	 */
	private String generateDefaultReloadIntervalDescription(int defReloadInterval) {
		String defReloadIntervalDesc = "";
		if (defReloadInterval == 0) {
			defReloadIntervalDesc = getResources().getString(R.string.options_data_services_reload_interval_never)
					.toLowerCase();
		} else if (defReloadInterval < 60) { // below 1 hour
			defReloadIntervalDesc = defReloadInterval + " " + getResources().getString(R.string.minute_abbr);
		} else if (defReloadInterval < 1440) { // below 1 day
			double numHours = defReloadInterval / 60d;
			if ((defReloadInterval % 60) == 0) { // exactly x hour(s)
				int numHoursInt = (int) numHours;
				defReloadIntervalDesc = numHoursInt
						+ " "
						+ ((numHoursInt == 1) ? getResources().getString(R.string.hour_abbr) : getResources().getString(
								R.string.hours_abbr));
			} else { // x.y / 10 hours
				numHours = ((int) ((10 * numHours) + 0.5)) / 10.0;
				defReloadIntervalDesc = numHours + " " + getResources().getString(R.string.hours_abbr);
			}
		} else { // days
			double numDays = defReloadInterval / 1440d;
			if ((defReloadInterval % (1440)) == 0) { // exactly x day(s)
				int numDaysInt = (int) numDays;
				defReloadIntervalDesc = numDaysInt + " "
						+ ((numDaysInt == 1) ? getResources().getString(R.string.day) : getResources().getString(R.string.days));
			} else { // x.y / 10 days
				numDays = ((int) ((10 * numDays) + 0.5)) / 10.0;
				defReloadIntervalDesc = numDays + " " + getResources().getString(R.string.days);
			}
		}
		return defReloadIntervalDesc;
	}

	/**
	 * Runs the setup that needs the service, in order: snapshot visible backends, fill both lists,
	 * lock client-side settings if they are not allowed, then add backend categories when the
	 * license permits.
	 */
	@Override
	protected void onPersistenceServiceBinded() {
		PersistenceService ps = getPersistenceService();
		storeInitiallyVisibleBackends();
		setUserTimeToLiveValues();
		setUserReloadIntervalValues();
		if (!ps.isClientConfigurationAllowed()) {
			findPreference("user_time_to_live").setEnabled(false);
			PreferenceCategory generalCategory = (PreferenceCategory) findPreference("backends_general");
			Preference pwStoragePref = findPreference("allow_password_storage");
			// The editable checkbox is swapped for a disabled, non-persistent copy with the same
			// title and summary that shows the service's setting. The user cannot change it and
			// nothing is written to shared preferences.
			CheckBoxPreference defaultPWStoragePref = new CheckBoxPreference(this);
			defaultPWStoragePref.setTitle(pwStoragePref.getTitle());
			defaultPWStoragePref.setSummary(pwStoragePref.getSummary());
			defaultPWStoragePref.setPersistent(false);
			defaultPWStoragePref.setEnabled(false);
			defaultPWStoragePref.setChecked(ps.isPasswordStorageAllowed());
			generalCategory.removePreference(pwStoragePref);
			generalCategory.addPreference(defaultPWStoragePref);
		}
		// Backend categories appear in demo or trial mode, or with a valid or quickstart license
		// that includes data services or workflow.
		if (AndroidLicenseUtils.isDemoOrTrial(ps)
				|| (AndroidLicenseUtils.isValidOrQuickstart(ps) && (AndroidLicenseUtils.isDataServicesAvailable(ps) || AndroidLicenseUtils
						.isWorkflowAvailable(ps)))) {
			addBackendPreferences();
		}
	}

	@Override
	protected void onCommunicationServiceBinded() {
		// no-op
	}

	@Override
	protected void onBackgroundCommunicationServiceBinded() {
		// no-op
	}

	/**
	 * Routes each change by key. Returning true lets the framework store the new value. Returning
	 * false, which happens only for a username edit while user communication is queued, rejects
	 * it.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		if ("user_time_to_live".equals(preference.getKey())) {
			ListPreference userTTLList = (ListPreference) preference;
			// The summary is built from newValue because the list still holds the old value while
			// this listener runs.
			userTTLList.setSummary(getResources().getString(R.string.options_use_cache_when_online) + ": "
					+ userTTLList.getEntries()[userTTLList.findIndexOfValue((String) newValue)]);

		} else if ("user_reload_interval".equals(preference.getKey())) {
			ListPreference userReloadIntervalList = (ListPreference) preference;
			userReloadIntervalList.setSummary(getResources().getString(R.string.options_for_auto_reload_pages) + ": "
					+ userReloadIntervalList.getEntries()[userReloadIntervalList.findIndexOfValue((String) newValue)]);

			// notify persistence service that check of changed user reload
			// interval is needed
			try {
				// A changed interval makes the service re-check its reload scheduling. Selecting
				// the same value again raises no flag.
				int newUserReloadInterval = Integer.parseInt((String) newValue);
				if (newUserReloadInterval != getPersistenceService().getUserAutoReloadPageInterval()) {
					getPersistenceService().setDataServicesCheckReloadIntervalNeeded(true);
				}
			} catch (NumberFormatException e) {
				Logger.e(LOG_TAG, "error applying changed user reload interval value, parsing error", e);
			}

		} else if ("allow_password_storage".equals(preference.getKey())) {
			// Switching storage mode moves existing credentials between persistent and transient
			// storage.
			if ((Boolean) newValue) {
				getPersistenceService().makeTransientCredentialsPersistent();
			} else {
				getPersistenceService().makePersistentCredentialsTransient();
			}

		} else if (preference.getKey().startsWith("backend_username_")) {
			// username changed
			if (getBackgroundCommunicationService().isValidUserCommunicationInQueue()) {
				// A username cannot change while the background service still holds valid user
				// communication in its queue. The edit is refused with a message.
				showMessageDialog(getResources().getString(R.string.options_change_username_not_allowed), null);
				return false;
			} else {
				preference.setSummary((String) newValue);
				// The suffix is the credentials id used when the field was created. Marking it
				// valid is stored at once with commit.
				String backendId = preference.getKey().substring("backend_username_".length());
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putBoolean("backend_valid_" + backendId, true).commit();
				// The field still holds the previous username at this point, so it identifies the
				// data service configuration to remove for the old user.
				String oldUsername = ((EditTextPreference) preference).getText();
				getPersistenceService().removeDataServiceConfig(backendId, oldUsername);
				usernameChanged = true;
			}
		} else if (preference.getKey().startsWith("backend_password_")) {
			// password changed
			String backendId = preference.getKey().substring("backend_password_".length());
			// A password edit only resets the validity flag for that credentials id; the new value
			// is stored by the framework after true is returned.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putBoolean("backend_valid_" + backendId, true).commit();
		} else if (preference.getKey().startsWith("backend_visible_")) {
			// backend visible changed
			String backendId = preference.getKey().substring("backend_visible_".length());
			// An unknown id is ignored. Otherwise the backend's visibility is updated at once,
			// which onDestroy later compares with the snapshot.
			DataServiceBackend backend = getPersistenceService().getDataServiceBackendByInternalId(backendId);
			if (backend != null) {
				backend.setVisible((Boolean) newValue);
			}
		}

		return true;

	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Toggling password storage cleans up stored credentials and reloads the visible fields so
		// they match what is now kept.
		if ("allow_password_storage".equals(preference.getKey())) {
			getPersistenceService().cleanUpStoredCredentials();
			updateBackendPreferences();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Raises service flags for the changes made on this screen before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		PersistenceService ps = getPersistenceService();
		if (!usernameChanged) {
			Vector<DataServiceBackend> backends = ps.getDataServiceBackends();
			for (int i = 0; i < backends.size(); i++) {
				DataServiceBackend backend = backends.elementAt(i);
				// The first backend that became visible triggers a full reload and ends the loop.
				// A backend that became hidden only needs the reload-interval check, and the loop
				// goes on in case a later one became visible.
				if (backend.isVisible() && !initialBackendIds.contains(backend.getInternalId())) {
					ps.setDataServiceConfigsReloadNeeded(true);
					ps.setDataServicesRefreshAutoReloadPagesNeeded(true);
					ps.setDataServicesCheckReloadIntervalNeeded(true);
					break;
				} else if (!backend.isVisible() && initialBackendIds.contains(backend.getInternalId())) {
					ps.setDataServicesCheckReloadIntervalNeeded(true);
				}
			}
		} else {
			// After any username change, every data service flag is raised whatever the visibility
			// changes.
			ps.setDataServiceConfigsReloadNeeded(true);
			ps.setDataServicesRefreshAutoReloadPagesNeeded(true);
			ps.setDataServicesCheckReloadIntervalNeeded(true);
		}

		super.onDestroy();
	}

}
