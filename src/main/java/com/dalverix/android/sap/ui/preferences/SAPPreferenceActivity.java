package com.dalverix.android.sap.ui.preferences;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.AlertDialog;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.permission.PermissionRequests;
import com.dalverix.android.sap.services.BackgroundCommunicationService;
import com.dalverix.android.sap.services.CommunicationService;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.binder.AppServicesBinding;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.ui.meta.AlertMessageDialog;
import com.dalverix.android.sap.ui.meta.CertificatePasswordDialog;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.android.sap.ui.meta.LoginDialog.LoginDialogHandler;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.android.sap.util.RGBColorUtils;
import com.dalverix.android.sap.util.ThemeUtils;
import com.dalverix.sap.shared.materials.themes.SapStyle;


/**
 * Base of the preference screens: the same service binding as SAPActivity (communication,
 * background communication, then persistence service, each reported through its on...Binded()
 * callback after createUIBeforeServices()) and the dialogs the screens share. The Android theme
 * comes from the Intent extra "androidTheme" of the first screen and is kept for the screens opened
 * from it.
 */
@SuppressWarnings("deprecation")
public abstract class SAPPreferenceActivity extends PreferenceActivity implements PermissionRequestController {

	/**
	 * Shared by all preference screens, so a theme picked in a sub-screen reaches the main screen.
	 */
	private static String androidTheme;

	/**
	 * Created with the activity; each callback hands on to the matching abstract on...Binded()
	 * method.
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
			// Colouring comes first, because the title bar style can only be read once the
			// persistence service is bound.
			setActionBarColor();
			onPersistenceServiceBinded();
		}
	});

	/**
	 * Holds the one certificate dialog shown at the moment, or null.
	 */
	private AlertDialog certificatePasswordDialog;

	private final PermissionRequests permissionRequests = new PermissionRequests(this);

	protected abstract void createUIBeforeServices();

	protected abstract void onPersistenceServiceBinded();

	protected abstract void onCommunicationServiceBinded();

	protected abstract void onBackgroundCommunicationServiceBinded();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A recreated screen keeps the theme it was recreated for, not the one of its Intent.
		if (savedInstanceState == null && getIntent().hasExtra("androidTheme")) {
			// The field is static, so this sets the theme for every preference screen shown
			// afterwards.
			androidTheme = getIntent().getStringExtra("androidTheme");
		}
		int themeId = ThemeUtils.getAndroidThemeId(androidTheme, getResources(), getPackageName());
		// 0 means the value names no theme; the activity then keeps its own theme.
		if (themeId != 0) {
			// It must run before super.onCreate, which builds the views with the theme set at that
			// time.
			setTheme(themeId);
		}

		super.onCreate(savedInstanceState);

		// The UI is built before binding, so the bound callbacks find their views.
		createUIBeforeServices();

		// Each getter below returns null until its service's callback has run.
		services.bind();
	}

	@Override
	protected void onDestroy() {
		// Unbinding comes before super.onDestroy, while the activity is still whole.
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
	 * The Android theme value ("BRIGHT-..." / "DARK-...") the preference screens are shown with.
	 */
	public String getAndroidTheme() {
		return androidTheme;
	}

	/**
	 * Takes effect for screens created afterwards (the caller recreates itself).
	 */
	public void setAndroidTheme(String theme) {
		androidTheme = theme;
	}

	/**
	 * Colours the action bar, if the theme has one, and the status bar like the app's title bar.
	 * Does nothing while the persistence service is not bound or has not loaded the styles yet.
	 */
	public void setActionBarColor() {
		PersistenceService ps = getPersistenceService();
		// No style named "titlebar" means the styles are not loaded, and nothing is coloured.
		SapStyle titleBarStyle = ps != null ? ps.getStyle("titlebar") : null;
		if (titleBarStyle != null) {
			int titleBarColor = ps.getColor(titleBarStyle.getBackgroundColor()).getValue();
			if (getActionBar() != null) {
				getActionBar().setBackgroundDrawable(new ColorDrawable(titleBarColor));
			}
			// Setting the status bar colour needs API level 21; older devices only get the action
			// bar coloured.
			if (Build.VERSION.SDK_INT >= 21) {
				// The status bar gets the title bar colour shaded by -0.25.
				getWindow().setStatusBarColor(RGBColorUtils.shadeMaterialColor(titleBarColor, -0.25f));
			}
		}
	}

	// ----- dialogs -----

	/**
	 * The user's font size, or the default one while the persistence service is not bound.
	 */
	private float getDialogFontSize() {
		PersistenceService ps = getPersistenceService();
		// A size of 0 or less counts as unset.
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
		// Posted to the UI thread, so callers on other threads may call this too.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertMessageDialog dialog = new AlertMessageDialog(SAPPreferenceActivity.this, getDialogFontSize(), message);
				dialog.setOnDismissListener(dismissListener);
				dialog.show();
			}
		});
	}

	/**
	 * Asks for the HTTP credentials of a URL.
	 */
	public void showHttpLoginPopupDialog(String url, String username, LoginDialogHandler handler) {
		// The message is the HTTP login text, a space, then the URL.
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
				LoginDialog dialog = new LoginDialog(SAPPreferenceActivity.this, getDialogFontSize());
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
	public void showCertificatePasswordDialog(final SAPActivity.CertficatePasswordDialogCallback callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An earlier dialog is dismissed first, so at most one is shown and none is left
				// without its reference.
				removeCertificatePasswordDialog();
				certificatePasswordDialog = CertificatePasswordDialog.show(SAPPreferenceActivity.this, callback);
			}
		});
	}

	/**
	 * Does nothing if no dialog is shown; may be called more than once.
	 */
	public void removeCertificatePasswordDialog() {
		if (certificatePasswordDialog != null) {
			certificatePasswordDialog.dismiss();
			certificatePasswordDialog = null;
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
		// PermissionRequests returns whether the request code was its own; other codes go on to
		// the framework.
		if (!permissionRequests.onRequestPermissionsResult(requestCode, grantResults)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
