/*
 * Builds the license settings screen, which shows the app name and version, the license state, the
 * last successful check and the license message, and takes a customer ID. A well-formed ID starts
 * a LicenseCheck behind a progress dialog that the user cannot cancel. Each handler callback
 * refreshes the screen and records state changes. When the license is valid, the callback may go
 * on to load the config and branding, asking for a certificate password or for HTTP or proxy
 * credentials and retrying. currentLicenseState follows every result. onDestroy compares it with
 * initialLicenseState, the value taken when the persistence service bound.
 */
package com.dalverix.android.sap.ui.preferences;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.comm.handler.LoadBrandingHandler;
import com.dalverix.android.sap.comm.handler.LoadConfigHandler;
import com.dalverix.android.sap.license.LicenseCheck;
import com.dalverix.android.sap.license.LicenseCheckHandler;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.android.sap.util.AndroidLicenseUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.sap.shared.util.LicenseUtils;

import java.text.DateFormat;
import java.util.Date;

public class PreferencesLicenseActivity extends SAPPreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * Dialog ids for showDialog, removeDialog and onCreateDialog.
     */
    private static final int DEMO_POPUP_ID = 1;
    private static final int UPDATING_LICENSE_DIALOG = 2;

    private static final String LOG_TAG = "PreferencesLicenseActivity";

    /**
     * License state read when the persistence service binds. It is not changed again, so onDestroy
     * can tell whether this screen changed the state.
     */
    private int initialLicenseState;
    /**
     * Last license state seen. Each check callback updates it, and it gates the reset of the
     * config update time.
     */
    private int currentLicenseState;

    /**
     * Runs before any service is bound, so it only sets up views and listeners. Values from the
     * persistence service are filled in later by onPersistenceServiceBinded and updateUI.
     */
    @Override
    protected void createUIBeforeServices() {

        addPreferencesFromResource(R.xml.preferenceslicense);

        // get the application version and set to license info
        String version = "";
        // If the package lookup fails, the version stays empty and the info shows only the app
        // name and a blank second line.
        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.w(LOG_TAG, "get application version failed", e);
        }

        final LicenseInfoPreference licenseInfoPref = (LicenseInfoPreference) findPreference("license_info");
        licenseInfoPref.setAppInfo(getResources().getString(R.string.app_name) + "\n" + version);

        final EditTextPreference customerIDPref = (EditTextPreference) findPreference("customer_id");
        // The visible-password variation with no suggestions keeps the keyboard from
        // autocorrecting or suggesting words for the ID. setRawInputType changes the keyboard type
        // only.
        customerIDPref.getEditText().setRawInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        customerIDPref.getEditText().setSingleLine();

        // New IDs go through onPreferenceChange, which can reject them before they are stored.
        customerIDPref.setOnPreferenceChangeListener(this);
    }

    /**
     * Reads everything from the persistence service each time, so it needs the service bound. It
     * is called on bind and after every license check result.
     */
    private void updateUI() {
        String licenseState = null;
        // special handling of demo state to show the end of the one week demo period
        if (getPersistenceService().isDemo() && getPersistenceService().getTrialStart() + 604800000L > System.currentTimeMillis()) {
            licenseState = getResources().getString(R.string.options_license_state_demo) + " (" + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(getPersistenceService().getTrialStart() + 604800000L)) + ")";
        } else {
            // Maps the stored code to text: 0 undefined, 1 valid, 2 invalid, 3 trial, 4 failed.
            switch (getPersistenceService().getLicenseState()) {
                case 2:
                    licenseState = getResources().getString(R.string.options_license_state_invalid);
                    break;
                case 1:
                    licenseState = getResources().getString(R.string.options_license_state_valid);
                    break;
                case 0:
                    licenseState = getResources().getString(R.string.options_license_state_undefined);
                    break;
                case 3:
                    licenseState = getResources().getString(R.string.options_license_state_trial);
                    break;
                case 4:
                    licenseState = getResources().getString(R.string.options_license_state_failed);
                    break;
            }
        }

        final LicenseInfoPreference licenseInfoPref = (LicenseInfoPreference) findPreference("license_info");
        licenseInfoPref.setLicenseState(getResources().getString(R.string.options_license_state) + ": " + licenseState);
        String lastCheck = "N/A";
        // A stored time of zero or less means no check has ever succeeded, so the label keeps N/A.
        if (getPersistenceService().getLastSuccessfulLicenseCheck() > 0) {
            lastCheck = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(getPersistenceService().getLastSuccessfulLicenseCheck()));
        }
        licenseInfoPref.setLastCheck(getResources().getString(R.string.options_license_lastcheck) + ": " + lastCheck);
        String message = getPersistenceService().getLicenseMessage();
        licenseInfoPref.setMessage(message);
    }

    /**
     * Shows the progress dialog and starts the check with the given ID. Results arrive through the
     * handler below. Proxy authentication can call this method again with the same ID after new
     * credentials are saved.
     */
    private void checkLicense(final String customerID) {

        showDialog(UPDATING_LICENSE_DIALOG);

        final LicenseCheck task = new LicenseCheck(getPersistenceService(), new LicenseCheckHandler() {

            @Override
            public void licenseCheckProxyAuthNeeded(final int currentLicense, final Date currentValidUntil) {
                // The progress dialog cannot be cancelled, so it is removed before the login
                // dialog is shown.
                removeDialog(UPDATING_LICENSE_DIALOG);

                String username = getPersistenceService().getProxyUsername();
                if (username == null) {
                    username = "";
                }
                showProxyLoginPopupDialog(username, new LoginDialog.LoginDialogHandler() {

                    @Override
                    public void loginEntered(final String username, final String password) {
                        getPersistenceService().setProxyUsername(username);
                        getPersistenceService().setProxyPassword(password);
                        getPersistenceService().saveOptions();
                        // Runs the whole check again with the stored proxy credentials, which also
                        // shows the progress dialog again.
                        checkLicense(customerID);
                    }

                    @Override
                    public void loginCanceled() {
                        Logger.d(LOG_TAG, "License check: proxy login canceled by user");
                        // Falls back to the license that the check reported before the proxy
                        // challenge: 0 calls licenseCheckValid with no date, 1 calls it with the
                        // last valid-until date, 2 calls licenseCheckInvalid, and any other value
                        // calls licenseCheckFailed with reason -2.
                        switch (currentLicense) {
                            case 0:
                                licenseCheckValid();
                                break;
                            case 1:
                                final Date date = currentValidUntil;
                                licenseCheckValid(date);
                                break;
                            case 2:
                                licenseCheckInvalid();
                                break;
                            default:
                                licenseCheckFailed(-2);
                                break;
                        }
                    }

                });
            }

            @Override
            public void licenseCheckFailed(final int reason) {
                updateUI();

                // The config update time is reset to zero only when the stored state differs from
                // the last one seen. Two checks in a row with the same result leave it untouched.
                if (currentLicenseState != getPersistenceService().getLicenseState()) {
                    currentLicenseState = getPersistenceService().getLicenseState();
                    getPersistenceService().setConfigUpdateTime(0);
                }
                removeDialog(UPDATING_LICENSE_DIALOG);

                // With connectivity the message is the plain failure text. Without it, a line
                // saying there is no coverage is added.
                if (IOUtils.isConnectivityAvailable(PreferencesLicenseActivity.this)) {
                    showMessageDialog(getResources().getString(R.string.options_update_license_failed));
                } else {
                    showMessageDialog(getResources().getString(R.string.options_update_license_failed) + ": \n" + getResources().getString(R.string.error_no_coverage));
                }
            }

            @Override
            public void licenseCheckInvalid() {
                updateUI();

                if (currentLicenseState != getPersistenceService().getLicenseState()) {
                    currentLicenseState = getPersistenceService().getLicenseState();
                    getPersistenceService().setConfigUpdateTime(0);
                }
                removeDialog(UPDATING_LICENSE_DIALOG);

                final String configUrl = getPersistenceService().getConfigUrl();

                // no trial requested and no config url: show the demo popup
                if (getPersistenceService().isTrialRequested() == false && (configUrl == null || "".equals(configUrl))) {
                    showDialog(DEMO_POPUP_ID);
                } else {
                    // otherwise show a message
                    showMessageDialog(getResources().getString(R.string.options_update_license_finished));
                }
            }

            // When the config is loaded, the progress dialog is left open and the config load
            // callbacks remove it. Otherwise it is removed here.
            @Override
            public void licenseCheckValid(final Date validUntil) {
                updateUI();

                if (currentLicenseState != getPersistenceService().getLicenseState()) {
                    currentLicenseState = getPersistenceService().getLicenseState();
                    getPersistenceService().setConfigUpdateTime(0);
                }
                // if valid, check update config
                boolean demoUseTrialUnsupported = false;
                // demo not yet expired, or trial without quickstart
                if ((getPersistenceService().isDemo() && getPersistenceService().getTrialStart() + 604800000L > System.currentTimeMillis())
                        || (getPersistenceService().isTrial() && getPersistenceService().isQuickstart() == false)) {
                    demoUseTrialUnsupported = true;
                }
                if (demoUseTrialUnsupported || (getPersistenceService().getConfigUrl() != null && getPersistenceService().getConfigUrl().length() > 0)) {
                    loadConfigAfterLicense();
                    loadBranding();
                } else {
                    removeDialog(UPDATING_LICENSE_DIALOG);
                    showMessageDialog(getResources().getString(R.string.options_update_license_finished));
                }
            }

            @Override
            public void licenseCheckValid() {
                updateUI();

                if (currentLicenseState != getPersistenceService().getLicenseState()) {
                    currentLicenseState = getPersistenceService().getLicenseState();
                    getPersistenceService().setConfigUpdateTime(0);
                }
                if (getPersistenceService().getConfigUrl() != null && getPersistenceService().getConfigUrl().length() > 0) {
                    // The dialog is shown again because the proxy-cancel path reaches this
                    // callback after the dialog was removed.
                    showDialog(UPDATING_LICENSE_DIALOG);
                    loadConfigAfterLicense();
                    loadBranding();
                } else {
                    removeDialog(UPDATING_LICENSE_DIALOG);
                    showMessageDialog(getResources().getString(R.string.options_update_license_finished));
                }
            }
        }, customerID, PreferencesLicenseActivity.this, true, AndroidLicenseUtils.getLicenseRequestProperties(this, getPersistenceService()), this);
        task.start();
    }

    /**
     * If the config URL uses HTTPS and a client certificate is stored, the method first asks for
     * the certificate password unless one was already entered. The password callbacks call this
     * method again. Once the flag is set, the re-entry takes the plain load path.
     */
    private void loadConfigAfterLicense() {
        final byte[] certificate = getPersistenceService().getClientAuthenticationCertificate();
        // The URL is lowercased first, so an HTTPS scheme in any letter case matches.
        if (getPersistenceService().getConfigUrl() != null && getPersistenceService().getConfigUrl().toLowerCase().startsWith("https://") && certificate != null && certificate.length > 0 && !SAPActivity.isCertificatePasswordEntered()) {
            showCertificatePasswordDialog(new SAPActivity.CertficatePasswordDialogCallback() {

                @Override
                public void passwordEntered(final String certificatePassword) {
                    // Moves the store setup and the retry onto the UI thread, since they touch
                    // dialogs.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                IOUtils.setHttpsTrustAndKeyStore(certificate, certificatePassword);
                                SAPActivity.setCertificatePasswordEntered(true);
                                removeCertificatePasswordDialog();
                            } catch (final Exception e) {
                                Logger.e(LOG_TAG, "error setting trust and key store for TLS", e);
                            }
                            loadConfigAfterLicense();
                        }
                    });
                }

                @Override
                public void canceled() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loadConfigAfterLicense();
                        }
                    });
                }

            });
        } else {
            getCommunicationService().loadConfig(new LoadConfigHandler() {

                @Override
                public void loadConfigFinished() {
                    // A successful load clears the maintenance-window check flag, and a failed one
                    // sets it.
                    getPersistenceService().setIsCheckForMaintenanceWindow(false);
                    removeDialog(UPDATING_LICENSE_DIALOG);
                    showMessageDialog(getResources().getString(R.string.options_update_license_finished));
                }

                @Override
                public void loadConfigFailed(final int reason) {
                    getPersistenceService().setIsCheckForMaintenanceWindow(true);
                    removeDialog(UPDATING_LICENSE_DIALOG);
                    if (IOUtils.isConnectivityAvailable(PreferencesLicenseActivity.this)) {
                        showMessageDialog(getResources().getString(R.string.options_load_config_after_license_failed));
                    } else {
                        showMessageDialog(getResources().getString(R.string.error_no_coverage));
                    }
                }

                @Override
                public void loadConfigAuthNeeded() {
                    // The progress dialog is removed before the login prompt. The prompt is
                    // prefilled with the username stored for this config URL, or empty if there is
                    // none.
                    removeDialog(UPDATING_LICENSE_DIALOG);

                    final String url = getPersistenceService().getConfigUrl();
                    String username = getPersistenceService().getHttpUsername(url);
                    if (username == null) {
                        username = "";
                    }
                    // Keeps this handler so the retry from the inner login dialog reports back to
                    // the same callbacks.
                    final LoadConfigHandler handler = this;
                    showHttpLoginPopupDialog(url, username, new LoginDialog.LoginDialogHandler() {

                        @Override
                        public void loginEntered(final String username, final String password) {
                            // Credentials are stored per URL and saved before the reload.
                            getPersistenceService().setHttpUsername(url, username);
                            getPersistenceService().setHttpPassword(url, password);
                            getPersistenceService().saveOptions();
                            getCommunicationService().loadConfig(handler, getPersistenceService().getConfigUrl());
                        }

                        @Override
                        public void loginCanceled() {
                            // Cancelling only logs. The progress dialog is already gone and no
                            // message is shown.
                            Logger.d(LOG_TAG, "ConfigXML login canceled by user");
                        }

                    });
                }

                @Override
                public void loadConfigProxyAuthNeeded() {
                    removeDialog(UPDATING_LICENSE_DIALOG);
                    String username = getPersistenceService().getProxyUsername();
                    if (username == null) {
                        username = "";
                    }
                    final LoadConfigHandler handler = this;
                    showProxyLoginPopupDialog(username, new LoginDialog.LoginDialogHandler() {

                        @Override
                        public void loginEntered(final String username, final String password) {
                            getPersistenceService().setProxyUsername(username);
                            getPersistenceService().setProxyPassword(password);
                            getPersistenceService().saveOptions();
                            showDialog(UPDATING_LICENSE_DIALOG);
                            getCommunicationService().loadConfig(handler, getPersistenceService().getConfigUrl());
                        }

                        @Override
                        public void loginCanceled() {
                            Logger.d(LOG_TAG, "ConfigXML: proxy login canceled by user");
                        }

                    });
                }
            }, getPersistenceService().getConfigUrl());
        }

    }

    /**
     * Load Branding XML after successful license check
     */
    private void loadBranding() {
        // Runs next to the config load and never touches the progress dialog. Failures are only
        // logged.
        getCommunicationService().loadBranding(new LoadBrandingHandler() {

            @Override
            public void loadBrandingFinished() {
                Logger.d(LOG_TAG, "load branding successful");
                // A non-empty default theme name from the branding becomes the selected theme and
                // is saved at once. A null or empty name leaves the user's choice as it is.
                if ((getPersistenceService().getBrandingDefaultThemeName() != null) && (getPersistenceService().getBrandingDefaultThemeName().length() > 0)) {
                    getPersistenceService().setSelectedThemeName(getPersistenceService().getBrandingDefaultThemeName());
                    getPersistenceService().saveOptions();
                }
            }

            @Override
            public void loadBrandingFailed(final int reason) {
                Logger.e(LOG_TAG, "load branding failed - reason: " + reason);
            }

            @Override
            public void loadBrandingProxyAuthNeeded() {
                String username = getPersistenceService().getProxyUsername();
                if (username == null) {
                    username = "";
                }

                final LoadBrandingHandler handler = this;
                // On entry the proxy credentials are saved and branding is requested again with
                // the same handler. Cancelling only logs.
                showProxyLoginPopupDialog(username, new LoginDialog.LoginDialogHandler() {

                    @Override
                    public void loginEntered(final String username, final String password) {
                        getPersistenceService().setProxyUsername(username);
                        getPersistenceService().setProxyPassword(password);
                        getPersistenceService().saveOptions();
                        getCommunicationService().loadBranding(handler);
                    }

                    @Override
                    public void loginCanceled() {
                        Logger.d(LOG_TAG, "Branding xml: proxy login canceled by user");
                    }

                });
            }
        });
    }

    @Override
    protected void onPersistenceServiceBinded() {
        // Both fields start equal, so onDestroy flags a reload only after a check left a different
        // state.
        initialLicenseState = getPersistenceService().getLicenseState();
        currentLicenseState = initialLicenseState;

        final String customerId = getPersistenceService().getLicenseCustomerId();
        // An existing ID switches the summary to the change-ID text.
        if (!TextUtils.isEmpty(customerId)) {
            findPreference("customer_id").setSummary(R.string.options_change_customer_id);
        }
        updateUI();
    }

    @Override
    protected void onCommunicationServiceBinded() {
    }

    @Override
    protected void onBackgroundCommunicationServiceBinded() {
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {

        // Returning false rejects the value, so the stored ID stays as it was. Returning true lets
        // the preference store the new ID while the check runs.
        if ("customer_id".equals(preference.getKey())) {
            if (LicenseUtils.checkCustomerIdFormat((String) newValue)) {
                final String newCustomerId = (String) newValue;
                // If the format check accepts an empty ID, the summary goes back to the enter-ID
                // prompt and the check still runs with the empty value.
                if (!TextUtils.isEmpty(newCustomerId)) {
                    findPreference("customer_id").setSummary(R.string.options_change_customer_id);
                } else {
                    findPreference("customer_id").setSummary(R.string.options_enter_customer_id);
                }
                checkLicense(newCustomerId);
            } else {
                showMessageDialog(getString(R.string.customer_id_wrong_format));
                return false;
            }

        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        // The demo id returns null here. The progress id builds a dialog with the updating-license
        // label that the back key cannot dismiss. Any other id goes to the superclass.
        switch (id) {
            case DEMO_POPUP_ID:
                // the demo popup is disabled
                dialog = null;
                break;

            case UPDATING_LICENSE_DIALOG:
                final AlertDialog.Builder builder9 = new AlertDialog.Builder(this);
                final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.dialog_progress, (ViewGroup) findViewById(R.id.dialogProgressRoot));
                final TextView label = (TextView) layout.findViewById(R.id.dialogProgressLabel);
                label.setText(R.string.updating_license);
                builder9.setView(layout);
                dialog = builder9.create();
                dialog.setCancelable(false);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Requests a reload of the data service configs if the license state changed.
     */
    @Override
    protected void onDestroy() {
        // The comparison is with the state taken at bind. A state that changes and then returns to
        // its first value during the same visit does not set the reload flag.
        if (currentLicenseState != initialLicenseState) {
            getPersistenceService().setDataServiceConfigsReloadNeeded(true);
        }
        super.onDestroy();
    }

}
