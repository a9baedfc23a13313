package com.dalverix.android.sap;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.ui.meta.IconDisplay;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.android.sap.ui.preferences.SAPPreferenceActivity;
import com.dalverix.standin.SapBackendStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Setup shared by the job tests: the SAP backend stand-in (stubs/standin-data) on 127.0.0.1 and the app, started
 * through {@link AppHost} as a user starts it.
 * <pre>
 * StandInApp app = new StandInApp();   // stand-in running; app.host is the AppHost (services created)
 * app.license();                      // the licensed state a successful licence check leaves (test's own setup)
 * app.configUrl();                    // the stand-in's ConfigXML URL, as the settings screen stores it
 * MainActivity main = app.startToMain("demo", "demo"); // launcher, backend login, main screen with its icons
 StandInApp.openTab(main, "Customers");              // taps a tab icon; shownPage(main, "PAGE_SEARCH") is its page
 * app.stop();                         // in @After
 * </pre>
 */
public final class StandInApp {

	public static final long TIMEOUT = 30000;

	public final SapBackendStandIn standIn;
	/**
	 * The same application context the app runs in, so database and preferences written here are
	 * the ones it reads.
	 */
	public final Context context = RuntimeEnvironment.getApplication();
	private AppHost host;

	/** Also resets SAPActivity's process-wide flags, as a new process starts them: Robolectric keeps statics between tests. */
	public StandInApp() throws Exception {
		// Every constructed instance needs stop(), even when the test fails; the job tests call it
		// in @After.
		standIn = new SapBackendStandIn(new File("stubs/standin-data"), 0);
		SAPActivity.setMainActivityStarted(false);
		SAPActivity.setCertificatePasswordEntered(false);
	}

	/** The host, created on first use: after license() and configUrl(), as the services read both when created. */
	public AppHost host() {
		// Created lazily, so license() and configUrl() must come before the first call.
		if (host == null)
			host = new AppHost();
		return host;
	}

	/** Valid, checked just now, data services allowed: written where the persistence service keeps it. */
	public void license() {
		license("single backend");
	}

	/** As license(), with the given allowed modules (";" separated, e.g. "multi backend" for all visible backends). */
	public void license(String allowedModules) {
		// Writes the rows straight into the licence table, under the key and value columns the app
		// reads.
		SQLiteDatabase db = new DatabaseOpenHelper(context).getWritableDatabase();
		// State "1" with a check time of now, e.g. System.currentTimeMillis() at setup.
		String[][] license = { { "license_state", "1" }, { "license_last_successful_check", Long.toString(System.currentTimeMillis()) },
				{ "allowed_modules", allowedModules } };
		for (String[] entry : license) {
			ContentValues values = new ContentValues();
			values.put("theKey", entry[0]);
			values.put("theValue", entry[1]);
			db.insert("license", null, values);
		}
		db.close();
	}

	public void configUrl() {
		// commit() writes synchronously, unlike apply(), so the URL is stored before the host's
		// services read it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("configxml", standIn.getUrl() + "/config.xml").commit();
	}

	/** Starts the launcher activity, logs in to the backend when asked and waits for the main screen's tab icons. */
	public MainActivity startToMain(String user, String password) {
		host().start();
		login(user, password);
		// Needs both the main screen on top and at least one tab icon; the main screen may show
		// before its icons are built.
		assertTrue("main screen shows no tab icons", host.waitFor(() -> host.step() instanceof MainActivity
				&& !views(host.step().getWindow().getDecorView(), IconDisplay.class).isEmpty(), TIMEOUT));
		return (MainActivity) host.step();
	}

	/** Answers the backend login dialog once it shows. */
	public void login(String user, String password) {
		assertTrue("no login dialog", host().waitFor(() -> shownDialog() instanceof LoginDialog, TIMEOUT));
		LoginDialog login = (LoginDialog) shownDialog();
		List<EditText> fields = views(login.getWindow().getDecorView(), EditText.class);
		// The first EditText in view order takes the user, the second the password; another field
		// placed before them would receive the wrong text.
		fields.get(0).setText(user);
		fields.get(1).setText(password);
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The dialog showing on top, or null. */
	public static Dialog shownDialog() {
		// Only the most recent dialog counts: an older one still showing under a dismissed newer
		// one gives null.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Taps the row of the setting with that key, as the user does. */
	public static void click(SAPPreferenceActivity settings, String key) {
		ListAdapter adapter = settings.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows that are not Preferences are skipped; only the first row with the key is
			// tapped.
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
				settings.getListView().performItemClick(null, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no setting " + key);
	}

	/** Taps the main screen's tab icon with that label. */
	public static void openTab(MainActivity main, String label) {
		// Taps every icon with that label; none found is no error.
		for (IconDisplay icon : views(main.getWindow().getDecorView(), IconDisplay.class)) {
			if (label.equals(icon.getSection().getLabel()))
				icon.performClick();
		}
	}

	/** The shown (resumed) fragment of the page of that name, or null. */
	public static DataServiceDisplayFragment shownPage(MainActivity main, String pageName) {
		// instanceof also skips null entries in the fragment list.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			// Only a resumed fragment counts, so a page kept in the back stack is not returned.
			if (fragment instanceof DataServiceDisplayFragment && fragment.isResumed()
					&& pageName.equals(((DataServiceDisplayFragment) fragment).getPageName()))
				return (DataServiceDisplayFragment) fragment;
		}
		return null;
	}

	public void stop() {
		standIn.stop();
	}

	public static <T> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	/** The texts of the visible text views under root, in view order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : views(root, TextView.class)) {
			// isShown() checks the view and all its ancestors, so text under a hidden parent is
			// left out.
			if (view.isShown() && view.getText().length() > 0)
				texts.add(view.getText().toString());
		}
		return texts;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static <T> void collect(View view, Class<T> type, List<T> found) {
		// The root is included when it matches; parents come before their children.
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
		}
	}
}
