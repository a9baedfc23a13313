/*
 * Robolectric tests that drive the setup paths end to end through the StandInApp harness: the
 * splash-to-main start with and without a licence, a skipped hanging config load, the ConfigXML
 * URL and customer ID from settings, deep links and app restrictions, the licence screen, the
 * trial request dialog and maintenance texts. Each test gets a fresh StandInApp whose application
 * carries a SplashTextRecorder, so splashTexts collects every text the splash screens show. Tests
 * act through helpers: enter types into a preference dialog, confirm answers a confirmation
 * dialog, and waitForMessage reads a message dialog. ps is filled only by waitForMainScreen, or
 * set by hand, so it must not be read before one of those.
 */
package com.dalverix.android.sap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.StandInApp;
import com.dalverix.android.sap.services.impl.PersistenceServiceImpl;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.activities.SplashActivity;
import com.dalverix.android.sap.ui.meta.AlertMessageDialog;
import com.dalverix.android.sap.ui.meta.IconDisplay;
import com.dalverix.android.sap.ui.meta.TrialRequestDialog;
import com.dalverix.android.sap.ui.preferences.PreferencesLicenseActivity;
import com.dalverix.android.sap.ui.preferences.PreferencesMainActivity;
import com.dalverix.android.sap.ui.preferences.SAPPreferenceActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The setup jobs: start and licence gate, ConfigXML URL, configuration by deep link and app restrictions,
 * licence screen, trial request, maintenance mode. The licence and trial servers are unreachable here, so their
 * checks and requests take the code's own failure paths.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest {

	private StandInApp app;
	/**
	 * Persistence service of the current app, null until waitForMainScreen or a test sets it;
	 * assertions read stored settings through it.
	 */
	private PersistenceServiceImpl ps;
	/** Every text the splash screens showed, in order. */
	private final List<String> splashTexts = new ArrayList<String>();

	/**
	 * Registers the recorder before any activity starts, so the first splash text of each test is
	 * caught.
	 */
	@Before
	public void setUp() throws Exception {
		app = new StandInApp();
		((Application) app.context).registerActivityLifecycleCallbacks(new SplashTextRecorder());
	}

	@After
	public void tearDown() {
		// Stops the harness so nothing it started carries over into the next test.
		app.stop();
	}

	@Test
	public void licensedStartShowsTheSplashStatesThenTheIconMenu() {
		// Licence and config URL are both in place, so the splash runs its full sequence before
		// the main screen.
		app.license();
		app.configUrl();
		MainActivity main = app.startToMain("demo", "demo");

		// The list must match exactly and in order, so an added, dropped or reordered splash
		// message fails this test.
		assertEquals(strings(R.string.splash_loading_settings, R.string.splash_loading_checking_license, R.string.splash_loading_config,
				R.string.splash_loading_data_services_config), splashTexts);
		// The menu built from the loaded configuration is expected to show exactly three icons.
		assertEquals(3, StandInApp.views(main.getWindow().getDecorView(), IconDisplay.class).size());
	}

	@Test
	public void skipButtonShowsAfterFifteenSecondsAndLeavesAHangingLoadForTheMainScreen() throws Exception {
		// The socket is opened with port 0, so the system picks a free port. Its backlog of 1 lets
		// the client connect, but nothing ever reads or answers, so the config request hangs.
		app.license();
		// a server on this machine that takes the connection and never answers
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// commit, not apply, writes the URL synchronously, so the splash screen reads it when
			// it starts.
			PreferenceManager.getDefaultSharedPreferences(app.context).edit()
					.putString("configxml", "http://127.0.0.1:" + silent.getLocalPort() + "/config.xml").commit();
			SplashActivity splash = (SplashActivity) app.host().start();
			// Once the config-loading text appears, the splash is stuck on the unanswered request.
			assertTrue(app.host().waitFor(() -> splashTexts.contains(app.context.getString(R.string.splash_loading_config)), StandInApp.TIMEOUT));
			// The first Button in the splash view tree is the skip button; every other text view
			// is a plain TextView.
			Button skip = StandInApp.views(splash.getWindow().getDecorView(), Button.class).get(0);
			// The skip button starts out hidden.
			assertFalse(skip.isShown());

			// Advances the main looper's clock by 15 seconds, which runs the task posted to reveal
			// the skip button.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			assertTrue(skip.isShown());
			skip.performClick();
			// Skipping sets the abort text as the splash's last text.
			assertEquals(app.context.getString(R.string.splash_screen_abort), splashTexts.get(splashTexts.size() - 1));
			// The main screen opens although the config request is still hanging. The try block
			// then closes the socket.
			waitForMainScreen();
		}
	}

	@Test
	public void startWithoutLicenseSkipsTheChecksAndOffersTheSetup() {
		// A config URL is set but no licence, so the licence and config steps are skipped.
		app.configUrl();
		MainActivity main = startToMainScreen();

		// Only the settings text appears, which shows that no check or load step ran.
		assertEquals(strings(R.string.splash_loading_settings), splashTexts);
		// The label is shown with a trailing colon.
		assertTrue(StandInApp.texts(main).contains(main.getString(R.string.main_select_setup) + ":"));
		assertTrue(StandInApp.views(main.getWindow().getDecorView(), IconDisplay.class).isEmpty());
	}

	@Test
	public void configXmlUrlSettingLoadsTheConfigOrTellsItFailedAndTheMainScreenShowsTheNewMenu() {
		app.license();
		MainActivity main = startToMainScreen();
		// Licensed but with no config URL, the main screen reports that it has no backends.
		assertTrue(StandInApp.texts(main).contains(main.getString(R.string.main_no_backends)));
		PreferencesMainActivity settings = openSettings(main);

		enter(settings, "configxml", app.standIn.getUrl() + "/missing.xml");
		assertEquals(settings.getString(R.string.options_load_config_failed), waitForMessage());
		// Dismissing is needed because waitForMessage returns as soon as any message dialog is
		// shown. Leaving this one open would return its text again.
		shownDialog().dismiss();

		String url = app.standIn.getUrl() + "/config.xml";
		enter(settings, "configxml", url);
		assertEquals(settings.getString(R.string.options_load_config_success), waitForMessage());
		// The URL is stored once the load succeeds.
		assertEquals(url, ps.getConfigUrl());
		shownDialog().dismiss();

		// back on the main screen, the new backend's data service config is loaded and its tabs shown
		settings.finish();
		app.login("demo", "demo");
		// The main screen now shows the three icons of the new backend.
		assertTrue(app.host().waitFor(() -> StandInApp.views(main.getWindow().getDecorView(), IconDisplay.class).size() == 3, StandInApp.TIMEOUT));
	}

	@Test
	public void configXmlNamingACustomerIdHandsItToTheLicenceCheckBeforeTheConfigLoads() {
		// No licence is set here; the customer ID comes only from the config file.
		PreferencesMainActivity settings = openSettings(startToMainScreen());

		enter(settings, "configxml", app.standIn.getUrl() + "/config-customer.xml");
		assertEquals(settings.getString(R.string.options_load_config_success), waitForMessage());
		// The customer ID is taken from the loaded config file.
		assertEquals("5EED01", ps.getLicenseCustomerId());
		// the check ran and was refused: the licence server is out of reach
		assertEquals(4, ps.getLicenseState());
		// The backend list comes from the same file, so the config was loaded after the licence
		// check.
		assertEquals("Sales", ps.getDataServiceBackends().get(0).getName());
	}

	@Test
	public void deepLinkConfirmsCustomerIdAndConfigUrlThenTheForcedLicenceCheckIsRefused() {
		// The link below carries this URL with one slash removed, and the dialog and storage must
		// show it restored.
		String url = app.standIn.getUrl() + "/config.xml";
		// links often arrive with the scheme's second slash lost: the splash screen restores it
		app.host().launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mobilityforsap://config?configxmlurl=" + url.replace("http://", "http:/")
				+ "&customerid=C0FFEE")));
		Context context = app.context;

		// The customer ID is confirmed first, and the config URL after it. Each call returns the
		// dialog's title and message.
		assertEquals(Arrays.asList(context.getString(R.string.load_request_customerid), "C0FFEE"), confirm(DialogInterface.BUTTON_POSITIVE));
		assertEquals(Arrays.asList(context.getString(R.string.load_request_configxmlurl), url), confirm(DialogInterface.BUTTON_POSITIVE));

		// After both confirmations the splash continues to the main screen.
		MainActivity main = waitForMainScreen();
		assertEquals("C0FFEE", ps.getLicenseCustomerId());
		assertEquals(url, ps.getConfigUrl());
		// The licence check runs even though no licence was set, because a customer ID arrived.
		assertTrue(splashTexts.contains(context.getString(R.string.splash_loading_checking_license)));
		// This is the licence state value asserted after a refused check.
		assertEquals(4, ps.getLicenseState());
		// With the refused check, the main screen shows the no-licence text instead of a menu.
		assertTrue(StandInApp.texts(main).contains(main.getString(R.string.main_no_license)));

		// a customer ID that the user declines is not taken
		app.host().launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mobilityforsap://config?customerid=4711")));
		// Cancel on the customer ID dialog; no config URL is in the link, so only one dialog
		// appears.
		confirm(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("C0FFEE", ps.getLicenseCustomerId());
	}

	@Test
	public void appRestrictionsSetConfigUrlAndCustomerIdThenTheForcedLicenceCheckIsRefused() {
		String url = app.standIn.getUrl() + "/config.xml";
		app.host(); // the host starts with no managed configuration
		// Restrictions use the same keys as the deep link's query.
		restrict(url, "BEEF42");

		// The splash reads the restrictions on start, stores both values and forces the licence
		// check.
		MainActivity main = startToMainScreen();
		assertEquals(url, ps.getConfigUrl());
		assertEquals("BEEF42", ps.getLicenseCustomerId());
		assertTrue(splashTexts.contains(main.getString(R.string.splash_loading_checking_license)));
		assertEquals(4, ps.getLicenseState());
		assertTrue(StandInApp.texts(main).contains(main.getString(R.string.main_no_license)));
	}

	@Test
	public void changedAppRestrictionsRestartTheAppThroughTheSplashScreen() {
		// The first main screen is kept so the restarted one can be told apart from it.
		MainActivity before = startToMainScreen();
		String url = app.standIn.getUrl() + "/config.xml";
		// Only the shadow RestrictionsManager is changed; the app learns of it from the broadcast
		// that follows.
		restrict(url, "BEEF42");
		// what Android broadcasts when the device admin changes the managed configuration
		app.context.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));

		// The wait ends when a MainActivity other than the first one is on top and shows the
		// no-licence text. That proves the app went through the splash again with the new values.
		assertTrue(app.host().waitFor(() -> app.host().step() instanceof MainActivity && app.host().step() != before
				&& StandInApp.texts((Activity) app.host().step()).contains(before.getString(R.string.main_no_license)), StandInApp.TIMEOUT));
		// The old main screen is finishing, so it is replaced and not reused.
		assertTrue(before.isFinishing());
		assertEquals(url, ps.getConfigUrl());
		assertEquals("BEEF42", ps.getLicenseCustomerId());
	}

	@Test
	public void licenseSettingChecksTheCustomerIdFormatThenTheRefusedCheckShowsAsFailed() throws Exception {
		// menu_license is the key of the preference that opens the licence screen.
		StandInApp.click(openSettings(startToMainScreen()), "menu_license");
		PreferencesLicenseActivity license = (PreferencesLicenseActivity) app.host().step();
		// Read from the package manager so the test does not depend on a fixed version string.
		String version = license.getPackageManager().getPackageInfo(license.getPackageName(), 0).versionName;
		// App name and version are shown in one text, separated by a line break.
		assertTrue(StandInApp.texts(license).contains(license.getString(R.string.app_name) + "\n" + version));
		assertTrue(StandInApp.texts(license).contains(license.getString(R.string.options_license_state) + ": "
				+ license.getString(R.string.options_license_state_undefined)));
		assertTrue(StandInApp.texts(license).contains(license.getString(R.string.options_license_lastcheck) + ": N/A"));

		// A value that is not hexadecimal is rejected with a format message before any check.
		enter(license, "customer_id", "NOT-HEX");
		assertEquals(license.getString(R.string.customer_id_wrong_format), waitForMessage());
		// The rejected value is not stored.
		assertTrue(TextUtils.isEmpty(ps.getLicenseCustomerId()));
		shownDialog().dismiss();

		// Sixteen hexadecimal digits pass the format check, so the ID is stored and the licence
		// check runs and fails.
		enter(license, "customer_id", "0123456789ABCDEF");
		assertEquals(license.getString(R.string.options_update_license_failed), waitForMessage());
		assertEquals("0123456789ABCDEF", ps.getLicenseCustomerId());
		assertEquals(4, ps.getLicenseState());
		// The screen refreshes to show the failed state.
		assertTrue(StandInApp.texts(license).contains(license.getString(R.string.options_license_state) + ": "
				+ license.getString(R.string.options_license_state_failed)));
	}

	@Test
	public void trialRequestAsksForAllFieldsAndSendingFailsHere() {
		MainActivity main = startToMainScreen();
		// The first Button on the main screen without a licence opens the trial request dialog.
		StandInApp.views(main.getWindow().getDecorView(), Button.class).get(0).performClick();
		// Runs the work the click posted, so the dialog is showing before it is read.
		app.host().step();
		TrialRequestDialog trial = (TrialRequestDialog) shownDialog();

		// All fields are still empty.
		trial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(main.getString(R.string.options_trial_request_not_all_fields_filled_out), waitForMessage());
		// The dialog stays open while fields are missing.
		assertTrue(trial.isShowing());
		shownDialog().dismiss();

		// The fields are taken in view-tree order: name, company and email address.
		List<EditText> fields = StandInApp.views(trial.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText("Anna Example");
		fields.get(1).setText("Example Ltd");
		fields.get(2).setText("anna@example.com");
		trial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once every field is filled, the dialog closes before the request is sent.
		assertFalse(trial.isShowing());
		// Sending fails, so the not-sent message appears.
		assertEquals(main.getString(R.string.options_trial_request_not_sent), waitForMessage());
		// Neither the trial request nor demo mode is recorded after the failure.
		assertFalse(ps.isTrialRequested());
		assertFalse(ps.isDemo());
	}

	@Test
	public void maintenanceModeShowsItsTextInsteadOfTheMenu() {
		app.license();
		// This config file carries a maintenance text.
		configUrl("/config-maintenance.xml");
		app.host().start();
		app.login("demo", "demo");

		// The main screen is reached, but its content arrives later, so the next step waits for
		// the text.
		MainActivity main = waitForMainScreen();
		assertTrue(app.host().waitFor(() -> StandInApp.texts(main).contains("The SAP systems are under maintenance until 6 pm."),
				StandInApp.TIMEOUT));
		// No icon menu is shown while the maintenance text is.
		assertTrue(StandInApp.views(main.getWindow().getDecorView(), IconDisplay.class).isEmpty());
	}

	@Test
	public void maintenanceWindowTextReplacesTheMenuOnlyOnceAConfigLoadFails() {
		app.license();
		configUrl("/config-maintenance-window.xml");
		// startToMain does not set ps, so the next line fetches it.
		MainActivity main = app.startToMain("demo", "demo");
		ps = app.host().getService(PersistenceServiceImpl.class);
		// After a successful load the maintenance window text stays hidden.
		assertFalse(StandInApp.texts(main).contains("Planned SAP maintenance window."));

		PreferencesMainActivity settings = openSettings(main);
		// A missing file makes this config load fail.
		enter(settings, "configxml", app.standIn.getUrl() + "/missing.xml");
		assertEquals(settings.getString(R.string.options_load_config_failed), waitForMessage());
		shownDialog().dismiss();
		settings.finish();

		// Back on the same main screen, the failed load makes it show the maintenance window text.
		assertTrue(app.host().waitFor(() -> app.host().step() == main && StandInApp.texts(main).contains("Planned SAP maintenance window."),
				StandInApp.TIMEOUT));
		assertTrue(StandInApp.views(main.getWindow().getDecorView(), IconDisplay.class).isEmpty());
	}

	/**
	 * Writes the config URL preference synchronously, before the host starts.
	 */
	private void configUrl(String file) {
		PreferenceManager.getDefaultSharedPreferences(app.context).edit().putString("configxml", app.standIn.getUrl() + file).commit();
	}

	/** Hands the app a managed configuration, as a device admin does. */
	private void restrict(String configXmlUrl, String customerId) {
		// The keys match the deep link's query parameters.
		Bundle restrictions = new Bundle();
		restrictions.putString("configxmlurl", configXmlUrl);
		restrictions.putString("customerid", customerId);
		shadowOf((RestrictionsManager) app.context.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
	}

	/**
	 * Starts the host at the splash screen and waits for the main screen it leads to.
	 */
	private MainActivity startToMainScreen() {
		app.host().start();
		return waitForMainScreen();
	}

	/**
	 * Waits until a main screen is on top and shows more than one text, so its content has been
	 * built. Then it captures ps for later assertions.
	 */
	private MainActivity waitForMainScreen() {
		assertTrue("no main screen", app.host().waitFor(() -> app.host().step() instanceof MainActivity
				&& StandInApp.texts((Activity) app.host().step()).size() > 1, StandInApp.TIMEOUT));
		ps = app.host().getService(PersistenceServiceImpl.class);
		return (MainActivity) app.host().step();
	}

	/**
	 * The menu item whose click opens the settings screen, as the cast on the next line requires.
	 */
	private PreferencesMainActivity openSettings(MainActivity main) {
		shadowOf(main).clickMenuItem(-5);
		return (PreferencesMainActivity) app.host().step();
	}

	/** Taps the EditText preference, types the value and presses OK. */
	private void enter(SAPPreferenceActivity settings, String key, String value) {
		// Clicking the preference shows its edit dialog, whose first EditText takes the value.
		StandInApp.click(settings, key);
		Dialog dialog = shownDialog();
		StandInApp.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(value);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by OK, such as the save or load that the preference triggers.
		app.host().step();
	}

	/** Waits for the confirmation dialog, returns its title and message and presses the button (OK or Cancel). */
	private List<String> confirm(int button) {
		// Single-element array, because the lambda below cannot assign a local variable.
		final Dialog[] dialog = new Dialog[1];
		// The positive button must be non-null, which shows the dialog's buttons have been built.
		assertTrue(app.host().waitFor(() -> (dialog[0] = shownDialog()) instanceof AlertDialog
				&& ((AlertDialog) dialog[0]).getButton(DialogInterface.BUTTON_POSITIVE) != null, StandInApp.TIMEOUT));
		// Texts are read before the click, because the click closes the dialog.
		List<String> texts = StandInApp.texts(dialog[0].getWindow().getDecorView());
		((AlertDialog) dialog[0]).getButton(button).performClick();
		app.host().step();
		// The first two texts are the dialog's title and message.
		return texts.subList(0, 2);
	}

	/** Waits for a message dialog and returns its text. */
	private String waitForMessage() {
		// Any message dialog counts, including one still open from an earlier step, so callers
		// dismiss each one after reading it.
		assertTrue("no message", app.host().waitFor(() -> shownDialog() instanceof AlertMessageDialog, StandInApp.TIMEOUT));
		List<String> texts = StandInApp.texts(shownDialog().getWindow().getDecorView());
		// The first text in the dialog's view tree is the message.
		return texts.get(0);
	}

	private Dialog shownDialog() {
		return StandInApp.shownDialog();
	}

	private List<String> strings(int... ids) {
		// Resolves each string resource in the order given, for comparison with splashTexts.
		List<String> texts = new ArrayList<String>();
		for (int id : ids)
			texts.add(app.context.getString(id));
		return texts;
	}

	/** Records the texts the splash screen's text views show, as each is set. */
	private class SplashTextRecorder implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
			// Only splash screens are recorded; other activities get no listener.
			if (!(activity instanceof SplashActivity))
				return;
			// Listeners are added after onCreate, so text set during onCreate itself is not
			// recorded.
			for (TextView view : StandInApp.views(activity.getWindow().getDecorView(), TextView.class)) {
				// Button is a subclass of TextView, so the skip button's label is left out
				// explicitly.
				if (view instanceof Button)
					continue;
				view.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Every change is appended in order, and repeated texts are kept.
						splashTexts.add(s.toString());
					}
				});
			}
		}

		/**
		 * The remaining callbacks are required by the interface and do nothing here.
		 */
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
