/*
 * Manages the client authentication certificate from a preferences screen. The screen shows the
 * installed certificate's alias as a summary, opens a list of its chain, starts an installer
 * activity that reads from the SD card, deletes the stored certificate after the user confirms,
 * and opens the system security settings. onPreferenceTreeClick routes clicks by preference key,
 * while the settings entry is an ActionPreference whose positive dialog result arrives in
 * onActionInvoked. Results from the installer and from the settings return to onActivityResult,
 * which updates the alias summary or calls setHttpsTrustStoreIfNeeded.
 */
package com.dalverix.android.sap.ui.preferences;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.preferences.install.ClientCertInstallActivity;
import com.dalverix.android.sap.util.IOUtils;

public class PreferencesCertificatesActivity extends SAPPreferenceActivity implements ActionPreference.OnActionInvokedListener {
	
	private final static String	LOG_TAG									= "PreferencesCertificatesActivity";

	/**
	 * These request codes tell apart the two launched activities whose results onActivityResult
	 * handles.
	 */
	private final static int	REQUEST_CODE_INSTALL_CLIENT_CERT		= 1;
	private final static int	REQUEST_CODE_MANAGE_TRUSTED_CERTIFICATES	= 2;

	@Override
	protected void onPersistenceServiceBinded() {
		setClientAuthAlias();
	}

	@Override
	protected void onCommunicationServiceBinded() {

	}

	@Override
	protected void onBackgroundCommunicationServiceBinded() {

	}

	@Override
	protected void createUIBeforeServices() {
		addPreferencesFromResource(R.xml.preferencescertificates);
		((ActionPreference)findPreference("switch_to_system_settings")).setOnActionInvokedListener(this);
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if ("installed_certificate".equals(preference.getKey())) {
			PersistenceService ps = getPersistenceService();
			// The chain view opens only when a service is bound and the chain has at least one
			// entry; otherwise the click has no extra effect.
			if (ps != null && ps.getClientAuthenticationCertificateChain().size() > 0) {
				Intent i = new Intent(this, PreferencesCertificateInfoActivity.class);
				startActivity(i);
			}
		} else if ("install_certificate_from_sd".equals(preference.getKey())) {
			Intent installCertIntent = new Intent(this, ClientCertInstallActivity.class);
			installCertIntent.setAction("com.dalverix.android.sap.ACTION_READ_SD_CARD");
			startActivityForResult(installCertIntent, REQUEST_CODE_INSTALL_CLIENT_CERT);
		} else if ("delete_certificate".equals(preference.getKey())) {
			PersistenceService ps = getPersistenceService();
			if (ps != null && ps.getClientAuthenticationCertificateChain().size() > 0) {
				deleteClientAuthCertificate();
			}
		}
		
		// Always delegates to super, so the base class still gets its default handling of the
		// click.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onBindDialogView(final View dialogView) {		
		
	}
	
	@Override
	public void onActionInvoked(final ActionPreference sender, final View dialogView) {	
		if ("switch_to_system_settings".equals(sender.getKey())) {
			// Launching the settings screen can throw, for example when no activity handles the
			// intent. The error is logged and shown in a message dialog instead of ending the
			// activity.
			try {
				startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), REQUEST_CODE_MANAGE_TRUSTED_CERTIFICATES);
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error opening system security settings", e);
				showMessageDialog(getResources().getString(R.string.options_certificates_error_switching_settings));
			}
		}		
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1 signals a successful client certificate installation
		if (requestCode == REQUEST_CODE_INSTALL_CLIENT_CERT && resultCode == 1) {
			
			setClientAuthAlias();
			
		} else if (requestCode == REQUEST_CODE_MANAGE_TRUSTED_CERTIFICATES) {
			
			try {
				IOUtils.setHttpsTrustStoreIfNeeded();
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error setting trust store for TLS", e);
			}	
		}
	}

	private void setClientAuthAlias() {
		// Needs the persistence service to be bound; it is called when that service binds and
		// after a successful install.
		String certificateName = getPersistenceService().getClientAuthenticationCertificateAlias();
		if (certificateName != null) {
			findPreference("installed_certificate").setSummary(certificateName);
		} else {
			findPreference("installed_certificate").setSummary(
					this.getResources().getString(R.string.options_certificates_not_installed));
		}
	}

	private void deleteClientAuthCertificate() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setTitle(this.getResources().getString(R.string.options_certificate_attention));
		alert.setMessage(this.getResources().getString(R.string.options_certificate_delete_certificate_warning));
		// Certificate, alias and chain are cleared together so the three stored values stay
		// consistent. The trust store is then set again, and the summary falls back to the
		// not-installed text.
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				PersistenceService ps = getPersistenceService();
				ps.setClientAuthenticationCertificate(null);
				ps.setClientAuthenticationCertificateAlias(null);
				ps.setClientAuthenticationCertificateChain(null);
				try {
					IOUtils.setHttpsTrustStoreIfNeeded();
				} catch (Exception e) {
					Logger.e(LOG_TAG, "error setting trust store for TLS", e);
				}	
				setClientAuthAlias();
				Toast.makeText(PreferencesCertificatesActivity.this, PreferencesCertificatesActivity.this.getResources().getString(R.string.options_certificate_deleted),
						2).show();
			}
		});
		// Cancel only closes the dialog and leaves the certificate in place.
		alert.setNegativeButton(android.R.string.cancel, null);
		alert.show();
	}
}
