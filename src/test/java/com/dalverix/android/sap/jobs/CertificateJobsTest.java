/*
 * Runs the client-certificate install under Robolectric and checks what the app shows and stores
 * afterwards. The PKCS#12 resource beside this class is first copied into a folder, and the
 * installer is reached either from the certificates preference screen or by a VIEW intent for the
 * file. The test then picks the file entry, types the password into the installer's dialog and
 * reads dialogs, preference summaries and the persistence service. setUp builds a fresh StandInApp
 * for each test and tearDown stops it, while host is assigned inside each test before any helper
 * that needs it runs.
 */
package com.dalverix.android.sap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.dalverix.android.sap.AppHost;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.StandInApp;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.impl.PersistenceServiceImpl;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.preferences.PreferencesCertificateInfoActivity;
import com.dalverix.android.sap.ui.preferences.SAPPreferenceActivity;
import com.dalverix.android.sap.ui.preferences.install.ClientCertInstallActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Client certificate job: field-user.p12 (beside this class; made with keytool, password "secret") holds the key of
 * "CN=Field User, O=Stand-in" under the alias "client" with its chain up to "CN=Stand-in CA".
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateJobsTest {

	/**
	 * Built anew before each test; it supplies the context and the navigation calls and is stopped
	 * after the test.
	 */
	private StandInApp app;
	/**
	 * Assigned inside each test rather than in setUp, and enterPassword reads it, so it must be
	 * set before that helper is called.
	 */
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		app = new StandInApp();
		app.configUrl();
		// Granted up front because the first test puts the file on external storage before the
		// installer lists it.
		shadowOf((Application) app.context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, whether it passed or failed, so each test starts from
		// a new app.
		app.stop();
	}

	@Test
	public void certificateFromStorageIsInstalledShownAndDeleted() throws Exception {
		// The file must be in place before the installer screen opens, because clickTitled later
		// looks for the entry titled "field-user.p12".
		copyCertificateTo(Environment.getExternalStorageDirectory());
		app.license();
		MainActivity main = app.startToMain("demo", "demo");
		// Taken only once the main screen is up, so its steps follow the screens started from
		// there.
		host = app.host();
		PersistenceService ps = main.getPersistenceService();
		// The activity this menu click starts is the SAPPreferenceActivity that host.step()
		// returns next.
		shadowOf(main).clickMenuItem(-5);
		StandInApp.click((SAPPreferenceActivity) host.step(), "menu_certificates");
		SAPPreferenceActivity certificates = (SAPPreferenceActivity) host.step();
		assertEquals(main.getString(R.string.options_certificates_not_installed), certificates.findPreference("installed_certificate").getSummary());

		StandInApp.click(certificates, "install_certificate_from_sd");
		ClientCertInstallActivity install = (ClientCertInstallActivity) host.step();
		clickTitled(install, "field-user.p12");
		enterPassword("secret");
		// The installation result appears later as a dialog, so this polls the shown dialog's
		// texts until cert_installed appears or StandInApp.TIMEOUT passes.
		assertTrue("not installed", host.waitFor(() -> dialogTexts().contains(main.getString(R.string.cert_installed)), StandInApp.TIMEOUT));
		assertTrue(dialogTexts().contains("\u2022 Field User\n\u2022 Stand-in CA"));
		((AlertDialog) StandInApp.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		// Android hands the installer's result back to the screen that started it
		shadowOf(certificates).receiveResult(install.getIntent(), shadowOf(install).getResultCode(), null);
		// Once the result is delivered, the certificates screen is on top again and its summary
		// shows the key's alias from the file, "client".
		assertEquals(certificates, host.step());
		assertEquals("client", certificates.findPreference("installed_certificate").getSummary());

		StandInApp.click(certificates, "installed_certificate");
		PreferencesCertificateInfoActivity info = (PreferencesCertificateInfoActivity) host.step();
		// The info screen lists the chain in the same leaf-first order as the install dialog.
		assertEquals(Arrays.asList("Field User", "Stand-in CA"), titles(info));
		info.finish();
		// Stepping after finish brings the certificates screen back on top before the delete entry
		// is clicked.
		host.step();

		StandInApp.click(certificates, "delete_certificate");
		((AlertDialog) StandInApp.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete runs only after confirmation, so idle lets the confirmed work finish before
		// the checks.
		host.idle();
		assertEquals(main.getString(R.string.options_certificate_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string.options_certificates_not_installed), certificates.findPreference("installed_certificate").getSummary());
		assertNull(ps.getClientAuthenticationCertificate());
		// After the delete the chain reads as an empty list while the certificate itself reads as
		// null.
		assertTrue(ps.getClientAuthenticationCertificateChain().isEmpty());
	}

	@Test
	public void wrongPasswordForAnOpenedFileShowsTheFailureAndStoresNothing() throws Exception {
		// The cache folder is used here because the installer is opened directly for this file,
		// not through the storage listing.
		File file = copyCertificateTo(app.context.getCacheDir());
		// No main screen is started in this test, so a new AppHost launches the installer the way
		// a VIEW intent from another app would.
		host = new AppHost();
		ClientCertInstallActivity install = (ClientCertInstallActivity) host.launch(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(file), "application/x-pkcs12"));

		// Even when opened for one file, the installer lists it as an entry that must be clicked
		// before the password dialog appears.
		clickTitled(install, "field-user.p12");
		enterPassword("wrong");

		// A wrong password ends in a dialog containing cert_installation_error instead of
		// cert_installed.
		assertTrue("no failure", host.waitFor(() -> dialogTexts().contains(install.getString(R.string.cert_installation_error)), StandInApp.TIMEOUT));
		PersistenceServiceImpl ps = host.getService(PersistenceServiceImpl.class);
		assertNull(ps.getClientAuthenticationCertificate());
		// Both the certificate and its alias stay null, so a failed install leaves nothing behind.
		assertNull(ps.getClientAuthenticationCertificateAlias());
	}

	/**
	 * Creates the folder if needed and replaces any earlier copy, so repeated runs always find
	 * exactly one field-user.p12.
	 */
	private static File copyCertificateTo(File folder) throws Exception {
		File file = new File(folder, "field-user.p12");
		folder.mkdirs();
		try (InputStream in = CertificateJobsTest.class.getResourceAsStream("field-user.p12")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/** Types the password into the dialog the installer shows for a file and presses OK. */
	private void enterPassword(String password) {
		AlertDialog dialog = (AlertDialog) StandInApp.shownDialog();
		// The first EditText in the dialog's view tree is taken as the password field.
		StandInApp.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle runs the work queued by the OK click before the caller checks the outcome.
		host.idle();
	}

	private static List<String> dialogTexts() {
		Dialog dialog = StandInApp.shownDialog();
		// Gives an empty list while no dialog is shown, so waitFor conditions can poll before the
		// dialog appears.
		return dialog != null ? StandInApp.texts(dialog.getWindow().getDecorView()) : new ArrayList<String>();
	}

	private static void clickTitled(SAPPreferenceActivity screen, String title) {
		ListAdapter adapter = screen.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every adapter item is cast to Preference, and String.valueOf turns a null title into
			// "null" instead of throwing.
			if (title.equals(String.valueOf(((Preference) adapter.getItem(i)).getTitle()))) {
				screen.getListView().performItemClick(null, i, adapter.getItemId(i));
				return;
			}
		}
		// Fails the test when no entry carries the title, rather than clicking nothing.
		throw new AssertionError("no entry " + title);
	}

	private static List<String> titles(SAPPreferenceActivity screen) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = screen.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(String.valueOf(((Preference) adapter.getItem(i)).getTitle()));
		return titles;
	}
}
