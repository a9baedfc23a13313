/*
 * Runs the app's main settings screen and drives the reload chain that starts when the config URL
 * preference is changed. A changed URL goes to loadConfig, which may first ask for a client
 * certificate password. It then checks the config for a customer ID, runs a license check when
 * that ID differs from the stored one, and finally performs the full load in
 * startConfigCommunication. Any HTTP or proxy login prompt retries the step that asked for it. The
 * screen also hosts a clear-cache action with linked checkboxes. Saved theme and license state,
 * plus a URL-changed flag, let onResume recreate the screen and onPause mark data service reloads
 * as needed.
 */
package com.dalverix.android.sap.ui.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.comm.handler.LoadBrandingHandler;
import com.dalverix.android.sap.comm.handler.LoadConfigHandler;
import com.dalverix.android.sap.license.LicenseCheck;
import com.dalverix.android.sap.license.LicenseCheckFinishedCallback;
import com.dalverix.android.sap.license.LicenseCheckHandler;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.android.sap.util.AndroidLicenseUtils;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.util.DataUtils;

import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Serves as its own listener: it handles value changes of the "configxml" preference and the
 * confirm action of the "clear_cache" preference, both registered in createUIBeforeServices.
 */
public class PreferencesMainActivity extends SAPPreferenceActivity implements Preference.OnPreferenceChangeListener,
		ActionPreference.OnActionInvokedListener
{
	private static final String LOG_TAG = "PreferencesMainActivity";

	/**
	 * onResume compares this with TextUtils.equals, so null on both sides counts as no change.
	 */
	private String initialAndroidTheme; // to detect theme changes in preferences
	/**
	 * initialLicenseState is set once when the persistence service binds. currentLicenseState is
	 * updated by every license check callback. onPause compares the two to decide whether configs
	 * must be reloaded.
	 */
	private int currentLicenseState, initialLicenseState; /* to detect whether the license state actually changed (then
														the configs need to be reloaded) */
	private boolean configXMLURLChanged = false;

	@Override
	protected void createUIBeforeServices()
	{
		// Captured before any sub-screen can change the theme, so a theme picked in a child
		// settings screen is noticed when this screen resumes.
		this.initialAndroidTheme = getAndroidTheme();

		addPreferencesFromResource(R.xml.preferencesmain);

		// The cast expects preferencesmain to define "configxml" as an EditTextPreference; another
		// type or a missing key would throw here.
		EditTextPreference urlConfigXMLPref = (EditTextPreference) findPreference("configxml");
		// A URI keyboard on a single-line field keeps the URL entry on one line.
		urlConfigXMLPref.getEditText().setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		urlConfigXMLPref.getEditText().setSingleLine();
		// Because of this listener, onPreferenceChange can veto or rewrite the URL before it is
		// persisted.
		urlConfigXMLPref.setOnPreferenceChangeListener(this);

		((ActionPreference) findPreference("clear_cache")).setOnActionInvokedListener(this);
	}

	/**
	 * ID of the managed progress dialog. onCreateDialog builds it, and removeDialog discards it so
	 * the next showDialog builds it again.
	 */
	private static final int LOADING_CONFIG_DIALOG = 2;

	/**
	 * Entry point of every config reload. It either starts the customer ID check directly or first
	 * asks for the certificate password and calls itself again once the key store is set.
	 */
	private void loadConfig(final String configURL)
	{
		final byte[] certificate = getPersistenceService().getClientAuthenticationCertificate();
		if (configURL == null || !configURL.toLowerCase(Locale.US).startsWith("https://") || certificate == null
				|| certificate.length <= 0 || SAPActivity.isCertificatePasswordEntered())
		{
			// Every callback below either removes this dialog or hands off to a path that does.
			showDialog(LOADING_CONFIG_DIALOG);

			Logger.v(LOG_TAG, "checking ConfigXML for customer ID");

			// This first request only reads the customer ID from the config. The actual load is
			// done afterwards by startConfigCommunication.
			getCommunicationService().checkConfigForCustomerID(new LoadConfigHandler()
			{
				@Override
				public void loadConfigFinished()
				{
					// If the config names a non-empty customer ID that differs from the stored
					// license ID, the ID is stored and saved and the license is checked before
					// loading. An empty ID, or one equal to the stored ID, goes straight to the
					// load.
					if (!TextUtils.isEmpty(getCustomerIdFromConfig())
							&& !getCustomerIdFromConfig().equals(getPersistenceService().getLicenseCustomerId()))
					{
						getPersistenceService().setLicenseCustomerId(getCustomerIdFromConfig());
						getPersistenceService().saveOptions();
						// A non-null callback makes every license result call onFinished instead
						// of closing the dialog, so the load always follows the check, even after
						// a failed check.
						checkLicense(getCustomerIdFromConfig(), new LicenseCheckFinishedCallback()
						{
							@Override
							public void onFinished()
							{
								startConfigCommunication(configURL);
							}
						});
					}
					else
					{
						startConfigCommunication(configURL);
					}
				}

				@Override
				public void loadConfigFailed(int reason)
				{
					// The failure only logs; the load below still runs with the same URL.
					Logger.w(LOG_TAG,
							"checking ConfigXML for customer ID failed (reason: " + reason + ")");
					// try to start communication anyway
					startConfigCommunication(configURL);
				}

				@Override
				public void loadConfigAuthNeeded()
				{
					// The progress dialog is removed before the login popup so the two do not
					// overlap.
					removeDialog(LOADING_CONFIG_DIALOG);
					// The stored username is kept per URL; null becomes "" so the popup can be
					// prefilled.
					String httpUser = getPersistenceService().getHttpUsername(configURL);
					if (httpUser == null)
					{
						httpUser = "";
					}
					showHttpLoginPopupDialog(configURL,
							httpUser, new LoginDialog.LoginDialogHandler()
							{
								@Override
								public void loginEntered(String username, String password)
								{
									// Credentials are saved for this URL before the retry. The
									// retry goes through loadConfig, so the certificate gate and
									// the customer ID check both run again.
									getPersistenceService().setHttpUsername(configURL, username);
									getPersistenceService().setHttpPassword(configURL, password);
									getPersistenceService().saveOptions();

									// retry
									loadConfig(configURL);
								}

								@Override
								public void loginCanceled()
								{
									Logger.d(LOG_TAG, "ConfigXML login canceled by user");
								}
							});
				}

				@Override
				public void loadConfigProxyAuthNeeded()
				{
					// The progress dialog is removed before the proxy popup, which is why the
					// retry below shows it again.
					removeDialog(LOADING_CONFIG_DIALOG);
					String proxyUser = getPersistenceService().getProxyUsername();
					if (proxyUser == null)
					{
						proxyUser = "";
					}
					// Keeps a reference to this LoadConfigHandler for the retry; inside the
					// LoginDialogHandler below, "this" would mean the login handler.
					final LoadConfigHandler handler = this;
					showProxyLoginPopupDialog(proxyUser, new LoginDialog.LoginDialogHandler()
					{
						@Override
						public void loginEntered(String username, String password)
						{
							getPersistenceService().setProxyUsername(username);
							getPersistenceService().setProxyPassword(password);
							getPersistenceService().saveOptions();

							// retry
							showDialog(LOADING_CONFIG_DIALOG);
							// The proxy retry repeats only the customer ID request with the same
							// handler and skips the certificate gate in loadConfig.
							getCommunicationService().checkConfigForCustomerID(handler, configURL);
						}

						@Override
						public void loginCanceled()
						{
							Logger.d(LOG_TAG, "ConfigXML: proxy login canceled by user");
						}
					});
				}
			}, configURL);
		}
		else
		{
			// An entered password calls loadConfig again. After success the flag is set and the
			// direct path is taken. After a key store error the flag stays false, so the prompt
			// appears again. A cancel ends the load.
			showCertificatePasswordDialog(new SAPActivity.CertficatePasswordDialogCallback()
			{
				@Override
				public void passwordEntered(String certificatePassword)
				{
					// The result is handled on the UI thread, where the dialog calls and the
					// recursive loadConfig run.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								IOUtils.setHttpsTrustAndKeyStore(certificate, certificatePassword);
								SAPActivity.setCertificatePasswordEntered(true);
								// The password dialog is closed only after the key store is set.
								// On an exception it stays open for the repeated prompt.
								removeCertificatePasswordDialog();
							}
							catch (Exception e)
							{
								Logger.e(LOG_TAG, "error setting trust and key store for TLS", e);
							}
							// Runs after both success and failure. The value of the certificate
							// flag decides which branch loadConfig takes next.
							loadConfig(configURL);
						}
					});
				}

				@Override
				public void canceled()
				{
					// The cancel only logs. This path never showed the progress dialog, so there
					// is nothing to remove.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Logger.d(LOG_TAG, "ConfigXML: certificate password entry canceled by user");
						}
					});
				}
			});
		}
	}

	/**
	 * Performs the full config download after the customer ID step. Its success, failure and login
	 * cases mirror loadConfig's handler, but success also updates the maintenance window flag.
	 */
	private void startConfigCommunication(final String configURL)
	{
		Logger.v(LOG_TAG, "loading ConfigXML");

		getCommunicationService().loadConfig(new LoadConfigHandler()
		{
			@Override
			public void loadConfigFinished()
			{
				/* after successful reload of ConfigXML there can be no maintenance window */
				getPersistenceService().setIsCheckForMaintenanceWindow(false);

				// This is the same customer ID comparison as in loadConfig, applied to the freshly
				// loaded config. Here checkLicense gets a null callback, so the license result
				// closes the progress dialog and reports success, or reloads again for an active
				// demo or trial.
				if (!TextUtils.isEmpty(getCustomerIdFromConfig())
						&& !getCustomerIdFromConfig().equals(getPersistenceService().getLicenseCustomerId()))
				{
					getPersistenceService().setLicenseCustomerId(getCustomerIdFromConfig());
					getPersistenceService().saveOptions();
					checkLicense(getCustomerIdFromConfig(), null);
				}
				else
				{
					removeDialog(LOADING_CONFIG_DIALOG);
					showMessageDialog(
							getResources().getString(R.string.options_load_config_success), null);
				}
			}

			@Override
			public void loadConfigFailed(int reason)
			{
				/* after failed reload of ConfigXML there can still be maintenance windows */
				getPersistenceService().setIsCheckForMaintenanceWindow(true);

				removeDialog(LOADING_CONFIG_DIALOG);
				// Failures are reported to the user and logged with the reason code; no retry
				// happens.
				showMessageDialog(getResources().getString(R.string.options_load_config_failed), null);
				Logger.w(LOG_TAG, "load config failed (reason: " + reason + ")");
			}

			@Override
			public void loadConfigAuthNeeded()
			{
				removeDialog(LOADING_CONFIG_DIALOG);
				String httpUser = getPersistenceService().getHttpUsername(configURL);
				if (httpUser == null)
				{
					httpUser = "";
				}
				showHttpLoginPopupDialog(configURL,
						httpUser, new LoginDialog.LoginDialogHandler()
						{
							@Override
							public void loginEntered(String username, String password)
							{
								getPersistenceService().setHttpUsername(configURL, username);
								getPersistenceService().setHttpPassword(configURL, password);
								getPersistenceService().saveOptions();

								// retry
								loadConfig(configURL);
							}

							@Override
							public void loginCanceled()
							{
								Logger.d(LOG_TAG, "ConfigXML login canceled by user");
							}
						});
			}

			@Override
			public void loadConfigProxyAuthNeeded()
			{
				removeDialog(LOADING_CONFIG_DIALOG);
				String proxyUser = getPersistenceService().getProxyUsername();
				if (proxyUser == null)
				{
					proxyUser = "";
				}
				// This is the same reason as the handler capture in loadConfig: the proxy retry
				// reuses these callbacks.
				final LoadConfigHandler handler = this;
				showProxyLoginPopupDialog(proxyUser, new LoginDialog.LoginDialogHandler()
				{
					@Override
					public void loginEntered(String username, String password)
					{
						getPersistenceService().setProxyUsername(username);
						getPersistenceService().setProxyPassword(password);
						getPersistenceService().saveOptions();

						// retry
						showDialog(LOADING_CONFIG_DIALOG);
						// The proxy retry repeats only the full load, with the dialog shown again
						// because it was removed above.
						getCommunicationService().loadConfig(handler, configURL);
					}

					@Override
					public void loginCanceled()
					{
						Logger.d(LOG_TAG, "ConfigXML: proxy login canceled by user");
					}
				});
			}
		}, configURL);
	}

	/**
	 * Every result first syncs currentLicenseState with the stored state; on a change it zeroes
	 * the config update time. It then either calls the given callback or finishes the UI itself.
	 * With a null callback, the dated valid result may trigger one more config and branding
	 * reload.
	 */
	private void checkLicense(final String customerId, final LicenseCheckFinishedCallback callback)
	{
		new LicenseCheck(getPersistenceService(), new LicenseCheckHandler()
		{
			@Override
			public void licenseCheckValid(Date validUntil)
			{
				// Example: current state 1 and stored state 2 after the check make current 2 and
				// force a config download. onPause then sees it differ from the initial state.
				if (currentLicenseState != getPersistenceService().getLicenseState())
				{
					currentLicenseState = getPersistenceService().getLicenseState();

					getPersistenceService().setConfigUpdateTime(0); /* force download of configs */
				}

				// demo within its first week (604800000 ms)
				final boolean isActiveDemoOrTrial = (getPersistenceService().isDemo() && getPersistenceService()
						.getTrialStart()
						+ 604800000L >
						(System.currentTimeMillis()))
						/* trial or */
						|| (getPersistenceService().isTrial() && !getPersistenceService().isQuickstart());

				// A callback takes precedence, so during loadConfig's customer ID step the demo or
				// trial reload below is not run.
				if (callback != null)
				{
					callback.onFinished();
				}
				else if (isActiveDemoOrTrial)
				{
					// This reloads from the stored URL through the whole loadConfig chain, which
					// shows the progress dialog again and closes it itself, so it is not removed
					// here.
					loadConfig(getPersistenceService().getConfigUrl());

					getCommunicationService().loadBranding(new LoadBrandingHandler()
					{

						@Override
						public void loadBrandingFailed(int reason)
						{
							Logger.e(LOG_TAG, "load branding failed - reason: " + reason);
						}

						@Override
						public void loadBrandingFinished()
						{
							Logger.d(LOG_TAG, "load branding successful");
						}

						@Override
						public void loadBrandingProxyAuthNeeded()
						{
							// Branding runs alongside the config load and shows no progress
							// dialog. A proxy login retries loadBranding with the same handler.
							String proxyUser = getPersistenceService().getProxyUsername();
							if (proxyUser == null)
							{
								proxyUser = "";
							}
							final LoadBrandingHandler handler = this;
							showProxyLoginPopupDialog(proxyUser, new LoginDialog.LoginDialogHandler()
							{
								@Override
								public void loginEntered(String username, String password)
								{
									getPersistenceService().setProxyUsername(username);
									getPersistenceService().setProxyPassword(password);
									getPersistenceService().saveOptions();

									// retry
									getCommunicationService().loadBranding(handler);
								}

								@Override
								public void loginCanceled()
								{
									Logger.d(LOG_TAG, "Branding xml: proxy login canceled by user");
								}
							});
						}
					});
				}
				else
				{
					removeDialog(LOADING_CONFIG_DIALOG);
					showMessageDialog(getResources().getString(R.string.options_load_config_success), null);
				}
			}

			@Override
			public void licenseCheckValid()
			{
				// This undated result follows the same rules as the dated one but never takes the
				// demo or trial reload.
				if (currentLicenseState != getPersistenceService().getLicenseState())
				{
					currentLicenseState = getPersistenceService().getLicenseState();

					getPersistenceService().setConfigUpdateTime(0); /* force download of configs */
				}

				if (callback != null)
				{
					callback.onFinished();
				}
				else
				{
					removeDialog(LOADING_CONFIG_DIALOG);
					showMessageDialog(getResources().getString(R.string.options_load_config_success), null);
				}
			}

			@Override
			public void licenseCheckInvalid()
			{
				if (currentLicenseState != getPersistenceService().getLicenseState())
				{
					currentLicenseState = getPersistenceService().getLicenseState();

					getPersistenceService().setConfigUpdateTime(0); /* force download of configs */
				}

				if (callback != null)
				{
					callback.onFinished();
				}
				else
				{
					removeDialog(LOADING_CONFIG_DIALOG);
					showMessageDialog(getResources().getString(R.string.options_load_config_success), null);
				}

			}

			@Override
			public void licenseCheckFailed(int reason)
			{
				if (currentLicenseState != getPersistenceService().getLicenseState())
				{
					currentLicenseState = getPersistenceService().getLicenseState();

					getPersistenceService().setConfigUpdateTime(0); /* force download of configs */
				}

				if (callback != null)
				{
					callback.onFinished();
				}
				else
				{
					removeDialog(LOADING_CONFIG_DIALOG);
					showMessageDialog(getResources().getString(R.string.options_load_config_success), null);
				}
			}

			@Override
			public void licenseCheckProxyAuthNeeded(final int currentLicense, final Date currentValidUntil)
			{
				// The progress dialog is removed before the proxy popup; the retry below shows it
				// again.
				removeDialog(LOADING_CONFIG_DIALOG);
				String proxyUser = getPersistenceService().getProxyUsername();
				if (proxyUser == null)
				{
					proxyUser = "";
				}
				showProxyLoginPopupDialog(proxyUser, new LoginDialog.LoginDialogHandler()
				{
					@Override
					public void loginEntered(String username, String password)
					{
						getPersistenceService().setProxyUsername(username);
						getPersistenceService().setProxyPassword(password);
						getPersistenceService().saveOptions();

						// retry
						showDialog(LOADING_CONFIG_DIALOG);
						// The retry builds a new LicenseCheck with the same customer ID and
						// callback.
						checkLicense(customerId, callback);
					}

					@Override
					public void loginCanceled()
					{
						Logger.d(LOG_TAG, "License check: proxy login canceled by user");
						// set old state when user doesn't enter proxy auth
						switch (currentLicense)
						{
							// Replaying a result from currentLicense keeps the flow going after a
							// cancel: with a callback, loadConfig still continues to
							// startConfigCommunication; without one, the dialog is closed and the
							// message shown.
							case 0:
								licenseCheckValid();
								break;
							case 1:
								licenseCheckValid(currentValidUntil);
								break;
							case 2:
								licenseCheckInvalid();
								break;
							default:
								// licenseCheckFailed does not read its reason, so this value only
								// selects the failed branch.
								licenseCheckFailed(-2);
						}
					}
				});
			}
		}, customerId, this, true, AndroidLicenseUtils.getLicenseRequestProperties(this, getPersistenceService()), this)
						.start();

	}

	@Override
	protected void onPersistenceServiceBinded()
	{
		// Both fields start equal, so onPause sees a license change only after a check callback
		// has updated currentLicenseState.
		this.initialLicenseState = getPersistenceService().getLicenseState();
		currentLicenseState = initialLicenseState;

		String configURL = getPersistenceService().getConfigUrl();
		if (!TextUtils.isEmpty(configURL))
		{
			// The summary is switched only when a URL is already stored; otherwise the one from
			// the preference XML stays.
			findPreference("configxml").setSummary(R.string.options_change_config_url);
		}
	}

	@Override
	protected void onCommunicationServiceBinded() {}

	@Override
	protected void onBackgroundCommunicationServiceBinded() {}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		// Each key opens its own settings screen. Every click, matched or not, still falls through
		// to the base handling below.
		if ("menu_backends".equals(preference.getKey()))
		{
			Intent intent = new Intent(PreferencesMainActivity.this, PreferencesBackendsActivity.class);
			startActivity(intent);
		}
		else if ("menu_certificates".equals(preference.getKey()))
		{
			Intent intent = new Intent(PreferencesMainActivity.this, PreferencesCertificatesActivity.class);
			startActivity(intent);
		}
		else if ("menu_proxy".equals(preference.getKey()))
		{
			Intent intent = new Intent(PreferencesMainActivity.this, PreferencesProxyActivity.class);
			startActivity(intent);
		}
		else if ("menu_themes".equals(preference.getKey()))
		{
			Intent intent = new Intent(PreferencesMainActivity.this, PreferencesThemesActivity.class);
			startActivity(intent);
		}
		else if ("menu_license".equals(preference.getKey()))
		{
			Intent intent = new Intent(PreferencesMainActivity.this, PreferencesLicenseActivity.class);
			startActivity(intent);
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{

		// Returning false keeps the old value. This happens for a blocked change and for a TinyURL
		// id, which is stored as the expanded URL instead.
		boolean allowChange = true;

		if ("configxml".equals(preference.getKey()))
		{
			// A URL change is refused while queued user communication exists.
			if (getBackgroundCommunicationService().isValidUserCommunicationInQueue())
			{
				/* no ConfigXML URL change while user communication is queued */
				showMessageDialog(getResources().getString(R.string.options_load_config_not_allowed), null);
				allowChange = false;
			}
			else
			{
				// The update time is zeroed and saved before the load so the configs are
				// downloaded again, as in the license callbacks.
				getPersistenceService().setConfigUpdateTime(0);
				getPersistenceService().saveOptions();

				String newURL = (String) newValue;

				// null and "" both count as empty and get the "enter URL" summary.
				if (!TextUtils.isEmpty(newURL))
				{
					findPreference("configxml").setSummary(R.string.options_change_config_url);
				}
				else
				{
					findPreference("configxml").setSummary(R.string.options_enter_config_url);
				}

				// A TinyURL id is expanded, written into the preference with setText, and loaded.
				// setText does not call this listener again. The change is then refused so the raw
				// id is not stored over the expanded URL.
				if (DataUtils.isTinyURLId(newURL)) // handle TinyURLs
				{
					String tinyURL = DataUtils.buildTinyURL(newURL);

					// The expanded URL, not the entered id, is compared with the stored one.
					if (!tinyURL.equals(getPersistenceService().getConfigUrl()))
					{
						configXMLURLChanged = true;
					}

					// store the expanded URL instead of the entered TinyURL id
					((EditTextPreference) findPreference("configxml")).setText(tinyURL);
					loadConfig(tinyURL);
					allowChange = false;
				}
				else
				{
					// remember whether the URL has changed
					String oldURL = getPersistenceService().getConfigUrl();
					// Example: old "a" and new "b" set the flag, and so do old "a" and new null.
					// Both null leave it unset; old null and new "b" set it.
					if ((newURL == null && oldURL != null) || (newURL != null && !newURL.equals(oldURL)))
					{
						configXMLURLChanged = true;
					}

					// The load starts while this change is still pending. The new value is
					// persisted only after this method returns true.
					loadConfig(newURL);
				}
			}
		}

		return allowChange;
	}

	/**
	 * One listener serves both upper checkboxes and tells them apart by equals. Each box is
	 * null-checked in case the dialog layout lacks it.
	 */
	@Override
	public void onBindDialogView(View dialogView)
	{
		// when "clear config.xml" is checked, also the "clear configs" checkbox is checked and disabled,
		// which in turn checks and disables the "clear data service" and "clear last hits" checkboxes
		final CheckBox configXMLCheckbox = (CheckBox) dialogView.findViewById(R.id.clear_configxml);
		final CheckBox configServiceCheckbox = (CheckBox) dialogView.findViewById(R.id.clear_config_service);
		final CheckBox dataServiceCheckbox = (CheckBox) dialogView.findViewById(R.id.clear_data_service);
		final CheckBox lastHitsCheckbox = (CheckBox) dialogView.findViewById(R.id.clear_last_hits);

		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				boolean isConfigXML = configXMLCheckbox != null && configXMLCheckbox.equals(buttonView);
				boolean isConfigService = configServiceCheckbox != null && configServiceCheckbox.equals(buttonView);

				// configXML toggled - configService checkbox follows it and is disabled while checked
				if (isConfigXML && configServiceCheckbox != null)
				{
					// setChecked fires this listener again for configService when its state
					// changes. Checking configXML therefore disables and checks configService,
					// then disables and checks dataService and lastHits. Unchecking it re-enables
					// all three and unchecks configService, while dataService and lastHits stay
					// checked.
					configServiceCheckbox.setEnabled(!isChecked);
					configServiceCheckbox.setChecked(isChecked);
				}
				// configService checked - disable dataService checkbox and also check it
				if (isConfigService)
				{
					if (dataServiceCheckbox != null)
					{
						dataServiceCheckbox.setEnabled(!isChecked);
						// Boxes are only ever checked here, never unchecked, so unchecking
						// configService keeps the user's choice for the lower boxes.
						if (isChecked)
							dataServiceCheckbox.setChecked(true);
					}
					if (lastHitsCheckbox != null)
					{
						lastHitsCheckbox.setEnabled(!isChecked);
						if (isChecked)
							lastHitsCheckbox.setChecked(true);
					}
				}
			}
		};

		if (configXMLCheckbox != null)
		{
			configXMLCheckbox.setOnCheckedChangeListener(onCheckedChangeListener);
		}
		if (configServiceCheckbox != null)
		{
			configServiceCheckbox.setOnCheckedChangeListener(onCheckedChangeListener);
		}
	}

	@Override
	public void onActionInvoked(ActionPreference preference, View dialogView)
	{
		// Each checkbox is read independently. A box missing from the layout counts as unchecked,
		// and cacheCleared becomes true if any one step ran.
		if ("clear_cache".equals(preference.getKey()))
		{
			boolean cacheCleared = false;

			// reset ConfigXML values
			CheckBox clearConfigXMLCheckbox = (CheckBox) dialogView.findViewById(R.id.clear_configxml);
			if (clearConfigXMLCheckbox != null)
			{
				if (clearConfigXMLCheckbox.isChecked())
				{
					// The options are saved once after resetting config values, theme and
					// translations. The data service backends are then saved separately.
					getPersistenceService().resetXMLConfigValues();
					getPersistenceService().resetActiveTheme();
					getPersistenceService().resetTranslations();
					getPersistenceService().saveOptions();

					getPersistenceService().saveDataServiceBackends();
					cacheCleared = true;
				}
			}

			CheckBox clearConfigServiceCheckbox = (CheckBox) dialogView.findViewById(R.id.clear_config_service);
			if (clearConfigServiceCheckbox != null)
			{
				if (clearConfigServiceCheckbox.isChecked())
				{
					getPersistenceService().clearDataServiceConfigs();
					cacheCleared = true;
				}
			}

			// clear data service cache
			CheckBox clearDataServiceCheckbox = (CheckBox) dialogView.findViewById(R.id.clear_data_service);
			if (clearDataServiceCheckbox != null)
			{
				if (clearDataServiceCheckbox.isChecked())
				{
					getPersistenceService().clearDataServiceCache();
					cacheCleared = true;
				}
			}

			// clear data service last hits cache
			CheckBox clearLastHitsCheckbox = (CheckBox) dialogView.findViewById(R.id.clear_last_hits);
			if (clearLastHitsCheckbox != null)
			{
				if (clearLastHitsCheckbox.isChecked())
				{
					getPersistenceService().clearDataServiceLastHits();
					cacheCleared = true;
				}
			}

			// clear images
			CheckBox clearImagesCheckbox = (CheckBox) dialogView.findViewById(R.id.clear_images);
			if (clearImagesCheckbox != null)
			{
				if (clearImagesCheckbox.isChecked())
				{
					getPersistenceService().clearImageCache();
					cacheCleared = true;
				}
			}

			// clear attachments
			CheckBox clearAttachmentsCheckbox = (CheckBox) dialogView.findViewById(R.id.clear_attachments);
			if (clearAttachmentsCheckbox != null)
			{
				if (clearAttachmentsCheckbox.isChecked())
				{
					// Stored attachments are deleted through a utility that needs this Context,
					// unlike the other steps, which go through the persistence service.
					CacheUtils.deleteStoredAttachments(this, getPersistenceService());
					cacheCleared = true;
				}
			}

			// clear user client settings
			CheckBox clearUserClientSettingsCheckbox = (CheckBox) dialogView.findViewById(R.id.clear_user_client_settings);
			if (clearUserClientSettingsCheckbox != null)
			{
				if (clearUserClientSettingsCheckbox.isChecked())
				{
					getPersistenceService().resetUserClientSettings();
					// The user client settings are reset and then saved.
					getPersistenceService().saveOptions();
					cacheCleared = true;
				}
			}

			// The toast reports only whether any box was ticked; it does not confirm that each
			// clear succeeded.
			if (cacheCleared)
			{
				Toast.makeText(this,
						getResources().getString(R.string.settings_menu_cache_cleared), Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this,
						getResources().getString(R.string.settings_menu_cache_not_cleared), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds the managed progress dialog for LOADING_CONFIG_DIALOG and passes other IDs to the
	 * base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		if (id == LOADING_CONFIG_DIALOG)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View dialogView = layoutInflater.inflate(R.layout.dialog_progress,
					(ViewGroup) findViewById(R.id.dialogProgressRoot));
			((TextView) dialogView.findViewById(R.id.dialogProgressLabel)).setText(R.string.splash_loading_config);
			builder.setView(dialogView);

			dialog = builder.create();
			// Not cancelable, so the back button cannot dismiss it. Only removeDialog in the load
			// and license callbacks closes it.
			dialog.setCancelable(false);
		}
		else
		{
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The action bar color is set again on each resume so a theme change from a sub-screen is
		// picked up.
		setActionBarColor();

		if (!TextUtils.equals(getAndroidTheme(), this.initialAndroidTheme))
		{
			// recreate() rebuilds the activity so the newly chosen theme is applied to this
			// screen.
			recreate();
		}
	}

	@Override
	protected void onPause()
	{
		/* Detect the change of page auto-reloading in preferences menu */
		PersistenceService ps = getPersistenceService();
		if (ps != null)
		{
			// An active alarm interval that differs from the configured one means the auto-reload
			// setting was changed on some settings screen.
			int activeReloadInterval = ps.getAutoReloadPagesAlarmActive();
			if (activeReloadInterval != ps.getAutoReloadPageInterval())
			{
				Logger.v(LOG_TAG, "detected changed auto-reload page interval");
				ps.setDataServicesCheckReloadIntervalNeeded(true);
			}

			/*
			 * After a ConfigXML URL change or a license state change the data service
			 * configs need to be reloaded if any backend is visible.
			 */
			if (this.configXMLURLChanged || this.currentLicenseState != this.initialLicenseState)
			{
				// At most one flag is set: the loop stops at the first visible backend. With no
				// backends or none visible, no reload is requested.
				Vector<DataServiceBackend> backends = ps.getDataServiceBackends();
				for (int i = 0; i < backends.size(); i++)
				{
					DataServiceBackend backend = backends.elementAt(i);
					if (backend.isVisible())
					{
						ps.setDataServiceConfigsReloadNeeded(true);
						break;
					}
				}
			}
		}

		// The base onPause runs last, after the checks above have read the persistence service.
		super.onPause();
	}

}
