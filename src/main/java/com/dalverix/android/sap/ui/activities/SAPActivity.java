package com.dalverix.android.sap.ui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.comm.handler.LoadDataServicesCallback;
import com.dalverix.android.sap.comm.handler.SSOLoginCommunicationCallback;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.permission.PermissionRequests;
import com.dalverix.android.sap.services.BackgroundCommunicationService;
import com.dalverix.android.sap.services.CommunicationService;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.binder.AppServicesBinding;
import com.dalverix.android.sap.services.impl.BackgroundCommunicationServiceImpl;
import com.dalverix.android.sap.ui.meta.AlertMessageDialog;
import com.dalverix.android.sap.ui.meta.CertificatePasswordDialog;
import com.dalverix.android.sap.ui.meta.IndicatorIconDrawable;
import com.dalverix.android.sap.ui.meta.InfoDialog;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.android.sap.ui.meta.LoginDialog.LoginDialogHandler;
import com.dalverix.android.sap.util.AndroidLicenseUtils;
import com.dalverix.android.sap.util.BackgroundUtils;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;


/**
 * Base of the app's screens. It binds the communication, background communication and persistence
 * services, in this order, after createUIBeforeServices(), and reports each through its
 * on...Binded() callback; a screen can thus rely on the communication services once the persistence
 * service is there. It also builds the options menu from the is...OptionShownOnMenu() answers and
 * owns the dialogs the screens share.
 */
@SuppressWarnings("deprecation")
public abstract class SAPActivity extends AppCompatActivity implements PermissionRequestController {

	/**
	 * Progress dialog ids used by the subclasses with showDialog/removeDialog. Subclasses use
	 * positive ids for their own dialogs.
	 */
	protected static final int DIALOG_LOADING_DATA_SERVICES_CONFIGS = -1;
	protected static final int DIALOG_LOADING_DATA = -2;
	/**
	 * Negative so they never clash with the positive ids of the subclasses.
	 */
	protected static final int DIALOG_SSO_LOGGING_IN = -3;

	/**
	 * Options menu item ids handled in the subclasses; the queue item uses R.id.menu_queue.
	 */
	protected static final int MENU_MAIN_MENU = -2;
	/**
	 * Negative so they cannot collide with generated resource ids such as R.id.menu_queue.
	 */
	protected static final int MENU_LOGS = -3;
	protected static final int MENU_ABOUT = -4;
	protected static final int MENU_SETTINGS = -5;

	/**
	 * Process-wide: the certificate password is asked for once per process, and SplashActivity
	 * checks whether MainActivity is already running.
	 */
	private static boolean certificatePasswordEntered;
	/**
	 * Static, so the value outlives an activity but not the process.
	 */
	private static boolean mainActivityStarted;

	/**
	 * Created with the activity, but nothing is bound until onCreate calls bind().
	 */
	private final AppServicesBinding services = new AppServicesBinding(this, new AppServicesBinding.Callback() {
		@Override
		public void communicationServiceBound() {
			onCommunicationServiceBinded();
		}

		@Override
		public void backgroundCommunicationServiceBound() {
			onBackgroundCommunicationServiceBinded();
		}

		@Override
		public void persistenceServiceBound() {
			onPersistenceServiceBinded();
		}
	});

	private IndicatorIconDrawable queueIndicatorIcon;
	private AlertDialog certificatePasswordDialog;
	/**
	 * Set in onSaveInstanceState and onStop, cleared in onStart and onResume.
	 */
	private boolean inRiskOfStateLoss;

	private final PermissionRequests permissionRequests = new PermissionRequests(this);

	protected abstract void createUIBeforeServices();

	protected abstract void onPersistenceServiceBinded();

	protected abstract void onCommunicationServiceBinded();

	protected abstract void onBackgroundCommunicationServiceBinded();

	protected abstract boolean isQueueOptionShownOnMenu();

	protected abstract boolean isMainMenuOptionShownOnMenu();

	protected abstract boolean isLogsOptionShownOnMenu();

	protected abstract boolean isSettingsOptionShownOnMenu();

	protected abstract boolean isAboutOptionShownOnMenu();

	/**
	 * Called when the user cancels one of the progress dialogs of a running web service call.
	 */
	protected abstract void webServiceAbortedByUser();

	/**
	 * Hook for a change of the data service activity; nothing to do by default.
	 */
	protected void onDataServiceActivityStatusChanged(boolean on) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screens build their fragments and views again from the app's data once the services
		// are bound, so a saved state is not restored.
		super.onCreate(null);

		// Views must exist before binding starts, because the on...Binded() callbacks fill them.
		createUIBeforeServices();

		// Bindings connect asynchronously after onCreate returns, so the service getters return
		// null until then.
		services.bind();
	}

	@Override
	protected void onStart() {
		super.onStart();
		inRiskOfStateLoss = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		inRiskOfStateLoss = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Set after super has saved the state; any fragment change made after this point would be
		// lost.
		inRiskOfStateLoss = true;
	}

	@Override
	protected void onStop() {
		// Set before super.onStop, so code running during the stop already sees the risk.
		inRiskOfStateLoss = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unbinds everything requested so far, including bindings that never connected.
		services.unbind();
		super.onDestroy();
	}

	/**
	 * Null until the service is bound.
	 */
	public PersistenceService getPersistenceService() {
		return services.getPersistenceService();
	}

	/**
	 * Null until the service is bound.
	 */
	public CommunicationService getCommunicationService() {
		return services.getCommunicationService();
	}

	/**
	 * Null until the service is bound.
	 */
	public BackgroundCommunicationService getBackgroundCommunicationService() {
		return services.getBackgroundCommunicationService();
	}

	/**
	 * True while fragment transactions could be lost, i.e. after the state was saved and until the
	 * activity is started again.
	 */
	public boolean isInRiskOfStateLoss() {
		return inRiskOfStateLoss;
	}

	public static boolean isCertificatePasswordEntered() {
		return certificatePasswordEntered;
	}

	public static void setCertificatePasswordEntered(boolean entered) {
		certificatePasswordEntered = entered;
	}

	public static boolean isMainActivityStarted() {
		return mainActivityStarted;
	}

	public static void setMainActivityStarted(boolean started) {
		mainActivityStarted = started;
	}

	/**
	 * The Android ID, sent to the servers as device id; null if the system has none.
	 */
	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The queue item's icon with the number of queued requests; null until the menu was built.
	 */
	public IndicatorIconDrawable getQueueIndicatorIcon() {
		return queueIndicatorIcon;
	}

	// ----- options menu -----

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The order values 1 to 5 fix the order of the items in the menu.
		menu.add(Menu.NONE, MENU_MAIN_MENU, 1, R.string.menu_main_menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// A new icon is made each time the menu is built, and getQueueIndicatorIcon returns this
		// latest one.
		queueIndicatorIcon = new IndicatorIconDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_queue_white),
				Color.WHITE);
		menu.add(Menu.NONE, R.id.menu_queue, 2, R.string.menu_queue).setIcon(queueIndicatorIcon)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(Menu.NONE, MENU_LOGS, 3, R.string.menu_logs);
		menu.add(Menu.NONE, MENU_SETTINGS, 4, R.string.menu_settings);
		menu.add(Menu.NONE, MENU_ABOUT, 5, R.string.menu_about);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The screens' answers may change with the displayed fragment, so they are asked each time the
	 * menu is prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// findItem relies on onCreateOptionsMenu having added all five items; a missing item
		// throws here.
		menu.findItem(MENU_MAIN_MENU).setVisible(isMainMenuOptionShownOnMenu());
		menu.findItem(R.id.menu_queue).setVisible(isQueueOptionShownOnMenu());
		menu.findItem(MENU_LOGS).setVisible(isLogsOptionShownOnMenu());
		menu.findItem(MENU_SETTINGS).setVisible(isSettingsOptionShownOnMenu());
		menu.findItem(MENU_ABOUT).setVisible(isAboutOptionShownOnMenu());

		// Before the persistence service is bound, the icon keeps its previous count.
		PersistenceService ps = getPersistenceService();
		if (ps != null) {
			queueIndicatorIcon.setIndicatorCount(ps.getDataServiceOfflineQueueItemCount());
			queueIndicatorIcon.setErrorState(ps.isErrorItemInDataServiceOfflineQueue());
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles "About"; the other items are handled by the screens, which pass on to here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ABOUT) {
			PersistenceService ps = getPersistenceService();
			// Before binding, the dialog shows the non-demo version.
			new InfoDialog(this, getDialogFontSize(), ps != null && AndroidLicenseUtils.isDemoOrTrial(ps)).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// ----- dialogs -----

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_LOADING_DATA_SERVICES_CONFIGS:
				return createProgressDialog(getResources().getString(R.string.splash_loading_data_services_config), id, true);
			case DIALOG_LOADING_DATA:
				return createProgressDialog(getResources().getString(R.string.loading_data), id, true);
			case DIALOG_SSO_LOGGING_IN:
				// The SSO login cannot be cancelled from its dialog.
				return createProgressDialog(getResources().getString(R.string.performing_sso_login), id, false);
			default:
				return super.onCreateDialog(id);
		}
	}

	/**
	 * Cancelling a web service progress dialog stops the running call and tells the screen.
	 */
	private Dialog createProgressDialog(String message, final int id, boolean webServiceCancelable) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(webServiceCancelable);
		if (webServiceCancelable) {
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Removed, not only dismissed, so the next showDialog with this id builds a
					// fresh dialog.
					removeDialog(id);
					// Cancel may come before the communication service is bound.
					if (getCommunicationService() != null) {
						getCommunicationService().disconnectWebService();
					}
					webServiceAbortedByUser();
				}
			});
		}
		return progressDialog;
	}

	/**
	 * The user's font size, or the default one while the persistence service is not bound.
	 */
	private float getDialogFontSize() {
		PersistenceService ps = getPersistenceService();
		// A font size of 0 or less means none is set, and the default is used.
		if (ps != null && ps.getFontSize() > 0) {
			return ps.getFontSize();
		}
		return LayoutUtils.getDefaultFontSize(this);
	}

	public void showMessageDialog(String message) {
		showMessageDialog(message, null);
	}

	/**
	 * @param dismissListener may be null
	 */
	public void showMessageDialog(final String message, final DialogInterface.OnDismissListener dismissListener) {
		// Callers may be on worker threads; a call already on the UI thread runs immediately.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertMessageDialog dialog = new AlertMessageDialog(SAPActivity.this, getDialogFontSize(), message);
				dialog.setOnDismissListener(dismissListener);
				dialog.show();
			}
		});
	}

	/**
	 * Asks the user to confirm; OK calls ok(), the Cancel button and backing out call cancel().
	 */
	public void showConfirmationDialog(final String title, final String message, final ConfirmationDialogCallback callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(SAPActivity.this);
				if (!TextUtils.isEmpty(title)) {
					builder.setTitle(title);
				}
				builder.setMessage(message);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.ok();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.cancel();
					}
				});
				// Back or a touch outside the dialog reports cancel(), just as the Cancel button
				// does.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.cancel();
					}
				});
				builder.show();
			}
		});
	}

	/**
	 * Asks for the credentials of a backend.
	 */
	public void showLoginPopupDialog(DataServiceBackend backend, String username, LoginDialogHandler handler) {
		showLoginDialog(getResources().getString(R.string.login_backend) + " " + backend.getDescription(), username, handler);
	}

	/**
	 * Asks for the HTTP credentials of a URL.
	 */
	public void showHttpLoginPopupDialog(String url, String username, LoginDialogHandler handler) {
		showLoginDialog(getResources().getString(R.string.login_http) + " " + url, username, handler);
	}

	/**
	 * Asks for the proxy credentials.
	 */
	public void showProxyLoginPopupDialog(String username, LoginDialogHandler handler) {
		showLoginDialog(getResources().getString(R.string.login_proxy), username, handler);
	}

	private void showLoginDialog(final String message, final String username, final LoginDialogHandler handler) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginDialog dialog = new LoginDialog(SAPActivity.this, getDialogFontSize());
				dialog.setMessage(message);
				dialog.setUsername(username);
				dialog.setHandler(handler);
				dialog.show();
			}
		});
	}

	/**
	 * Asks for the password of the installed client certificate. The callers remove the dialog
	 * once the password worked; a cancel is reported through canceled().
	 */
	public void showCertificatePasswordDialog(final CertficatePasswordDialogCallback callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only one password dialog is open at a time; the field always refers to the
				// latest one.
				removeCertificatePasswordDialog();
				certificatePasswordDialog = CertificatePasswordDialog.show(SAPActivity.this, callback);
			}
		});
	}

	public void removeCertificatePasswordDialog() {
		if (certificatePasswordDialog != null) {
			certificatePasswordDialog.dismiss();
			certificatePasswordDialog = null;
		}
	}

	// ----- backend authentication -----

	/**
	 * Handles an authentication request (HTTP 401) of a backend: username and oneforall backends
	 * ask for the credentials, sso backends log in at the SSO system. A 401 right after a
	 * successful SSO login of the same request counts as failed, so the request does not loop.
	 */
	public void handleBackendAuthenticationRequest(final String backendId, final LoadDataServicesCallback dataServicesCallback,
			final AuthenticationCallback authenticationCallback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Requires the persistence service to be bound.
				final PersistenceService ps = getPersistenceService();
				final DataServiceBackend backend = ps.getDataServiceBackendByInternalId(backendId);
				// A prompt cannot fix certificate authentication or an unknown backend id, so both
				// fail at once.
				if (backend == null || "certificate".equals(backend.getAuthType())) {
					authenticationCallback.authenticationFailed();
				} else if ("sso".equals(backend.getAuthType())) {
					// doSSOLogin sets this flag on success; without this check a server that keeps
					// answering 401 would loop through SSO logins.
					if (dataServicesCallback != null && dataServicesCallback.hasSSOLoginSuccessfullyCompleted()) {
						authenticationCallback.authenticationFailed();
					} else {
						askForSSOCredentialsIfNeeded(backend, false, dataServicesCallback, authenticationCallback);
					}
				} else {
					final String credentialsId;
					// Oneforall backends share the global credentials; all others have their own
					// under the backend's internal id.
					if ("oneforall".equals(backend.getAuthType())) {
						credentialsId = PersistenceService.CREDENTIALS_ID_GLOBAL;
					} else {
						credentialsId = backend.getInternalId();
					}
					// The returned credentials are used without a null check.
					SapBackendCredentials credentials = ps.getCredentials(credentialsId);
					showLoginPopupDialog(backend, credentials.getUsername(), new LoginDialogHandler() {
						@Override
						public void loginEntered(String username, String password) {
							// Stored before the repeat, so the repeated request uses the new
							// credentials.
							ps.setCredentials(credentialsId, username, password);
							authenticationCallback.repeatCommunication();
						}

						@Override
						public void loginCanceled() {
							authenticationCallback.authenticationCanceledByUser();
						}
					});
				}
			}
		});
	}

	/**
	 * Logs in at the backend's SSO system, first asking for the SSO credentials when they are
	 * needed and missing or were rejected.
	 */
	private void askForSSOCredentialsIfNeeded(final DataServiceBackend backend, boolean credentialsRejected,
			final LoadDataServicesCallback dataServicesCallback, final AuthenticationCallback authenticationCallback) {
		final PersistenceService ps = getPersistenceService();
		final SSOLoginConfiguration ssoConfig = ps.getSSOConfigBySystemName(backend.getSSOLoginSystemName());
		// Without a configuration the SSO login itself reports the error.
		if (ssoConfig == null || "none".equals(ssoConfig.getCredentialType())) {
			doSSOLogin(backend, dataServicesCallback, authenticationCallback);
			return;
		}

		SapBackendCredentials credentials = ps.getSSOCredentials(ssoConfig);
		// Rejected credentials are always asked for again, even if stored ones look complete.
		if (!credentialsRejected && credentials.isValid() && !TextUtils.isEmpty(credentials.getUsername())
				&& !TextUtils.isEmpty(credentials.getPassword())) {
			doSSOLogin(backend, dataServicesCallback, authenticationCallback);
		} else {
			showLoginPopupDialog(backend, credentials.getUsername(), new LoginDialogHandler() {
				@Override
				public void loginEntered(String username, String password) {
					ps.setSSOCredentials(ssoConfig, username, password);
					doSSOLogin(backend, dataServicesCallback, authenticationCallback);
				}

				@Override
				public void loginCanceled() {
					authenticationCallback.authenticationCanceledByUser();
				}
			});
		}
	}

	private void doSSOLogin(final DataServiceBackend backend, final LoadDataServicesCallback dataServicesCallback,
			final AuthenticationCallback authenticationCallback) {
		// Each of the three outcomes hides this message again.
		authenticationCallback.showSSOLoggingInMessage();
		getCommunicationService().doSSOCookieLogin(backend.getSSOLoginSystemName(), new SSOLoginCommunicationCallback() {
			@Override
			public void ssoLoginSucceeded() {
				authenticationCallback.hideSSOLoggingInMessage();
				if (dataServicesCallback != null) {
					// Makes the next 401 of the same request fail instead of starting another
					// login.
					dataServicesCallback.setSSOLoginSuccessfullyCompleted(true);
				}
				authenticationCallback.repeatCommunication();
			}

			@Override
			public void ssoLoginFailed(String message) {
				authenticationCallback.hideSSOLoggingInMessage();
				authenticationCallback.ssoLoginFailed(message);
			}

			@Override
			public void ssoLoginInvalidAuth() {
				authenticationCallback.hideSSOLoggingInMessage();
				// Asking again may show a dialog, so it is posted to the UI thread.
				// credentialsRejected is true here so that the stored credentials are not reused.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						askForSSOCredentialsIfNeeded(backend, true, dataServicesCallback, authenticationCallback);
					}
				});
			}
		});
	}

	// ----- auto-reload pages -----

	/**
	 * Arms the background alarm for the auto-reload pages with the current interval, or cancels
	 * it when no visible backend has auto-reload pages (or the interval is 0, "never").
	 */
	public void checkAndHandleAutoReloadPagesAlarm() {
		PersistenceService ps = getPersistenceService();
		// Cleared first, so the check is not run again before the next request.
		ps.setDataServicesCheckReloadIntervalNeeded(false);

		// 0 when no auto-reload pages are available, which leads to the cancel branch.
		int interval = ps.autoReloadPagesAvailable() ? ps.getAutoReloadPageInterval() : 0;
		if (interval > 0) {
			// Re-armed only when the interval changed. An alarm active at 15 with an interval of
			// 15 is left alone; an interval of 30 re-arms it and stores 30.
			if (interval != ps.getAutoReloadPagesAlarmActive()) {
				BackgroundUtils.setReloadPagesBackgroundAlarm(this, interval);
				ps.setAutoReloadPagesAlarmActive(interval);
			}
		} else if (ps.getAutoReloadPagesAlarmActive() > 0) {
			BackgroundUtils.cancelReloadPagesBackgroundAlarm(this);
			ps.setAutoReloadPagesAlarmActive(0);
		}
		// Options are saved every time, also when the alarm is unchanged.
		ps.saveOptions();
	}

	/**
	 * Has the background service load the auto-reload pages now, e.g. after new configs arrived.
	 */
	public void refreshAutoReloadPages() {
		PersistenceService ps = getPersistenceService();
		ps.setDataServicesRefreshAutoReloadPagesNeeded(false);
		// Without auto-reload pages nothing is started, but the flag above is still cleared.
		if (ps.autoReloadPagesAvailable()) {
			// The action string must match the one the background service handles.
			startService(new Intent("com.dalverix.android.sap.action_reload_pages", null, this, BackgroundCommunicationServiceImpl.class));
		}
	}

	// ----- runtime permissions -----

	/**
	 * Asks as PermissionRequests does.
	 */
	@Override
	public void requestPermission(String permission, String permissionText, boolean checkWhetherThePermissionWasAlreadyAsked,
			PermissionRequestCallback callback) {
		permissionRequests.request(permission, permissionText, checkWhetherThePermissionWasAlreadyAsked, callback);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Codes that do not belong to permissionRequests go to super, for instance for fragments.
		if (!permissionRequests.onRequestPermissionsResult(requestCode, grantResults)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	// ----- callbacks -----

	/**
	 * Outcome of handleBackendAuthenticationRequest.
	 */
	public interface AuthenticationCallback {
		void repeatCommunication();

		void authenticationCanceledByUser();

		void authenticationFailed();

		void ssoLoginFailed(String errorMessage);

		void showSSOLoggingInMessage();

		void hideSSOLoggingInMessage();
	}

	public interface CertficatePasswordDialogCallback {
		void passwordEntered(String password);

		void canceled();
	}

	public interface ConfirmationDialogCallback {
		void ok();

		void cancel();
	}
}
