/*
 * Robolectric tests of the settings screens and the About dialog, each starting the app through
 * StandInApp and checking the effect of a setting on the app's state, screens or requests. setUp
 * only configures the URL, so each test licenses the app itself, and start() logs in and sets
 * host. Helpers walk the activity stack with host.step() (settings, closeSettings) and drive
 * preference dialogs (choose, enter). rows counts database table entries, and forwardingProxy runs
 * a local HTTP proxy that records each request before forwarding it.
 */
package com.dalverix.android.sap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalverix.android.sap.AppHost;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.StandInApp;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.meta.AlertMessageDialog;
import com.dalverix.android.sap.ui.meta.IconDisplay;
import com.dalverix.android.sap.ui.meta.InfoDialog;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.android.sap.ui.meta.ObjectListBoxLayout;
import com.dalverix.android.sap.ui.preferences.ActionPreference;
import com.dalverix.android.sap.ui.preferences.SAPPreferenceActivity;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs of the settings screens and the About dialog, each from the app's start against the backend stand-in. The logs
 * job (list and one entry) is LogsActivityTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceJobsTest {

	/**
	 * Created in setUp; each test licenses it itself, some with extra features.
	 */
	private StandInApp app;
	/**
	 * Null until start() runs or a test assigns it. Every helper that calls host needs one of
	 * those first.
	 */
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		app = new StandInApp();
		app.configUrl();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void aboutShowsTheAppNameVersionAndCopyright() {
		app.license();
		MainActivity main = start();

		shadowOf(main).clickMenuItem(-4);

		// The dialog is read back as plain texts, so the expected list has to match its rows
		// exactly and in order.
		InfoDialog about = (InfoDialog) StandInApp.shownDialog();
		// licensed: no vendor contact rows, which only demo and trial show
		assertEquals(Arrays.asList(main.getString(R.string.app_name), "1.0", "\u00A92009-2016 Vendor Corp."),
				StandInApp.texts(about.findViewById(android.R.id.content)));
	}

	@Test
	public void backendSettingsAreReadByTheAppAndAHiddenBackendsIconsLeaveTheMenu() {
		// The "multi backend" licence makes the per-backend visibility rows available.
		app.license("multi backend");
		MainActivity main = start();
		PersistenceService ps = main.getPersistenceService();
		// Preference keys carry the backend's internal id, so it is looked up by name first.
		String service = backendId(ps, "Service");

		SAPPreferenceActivity backends = settings(main, "menu_backends");
		choose(backends, "user_time_to_live", "86400000");
		choose(backends, "user_reload_interval", "15");
		StandInApp.click(backends, "backend_visible_" + service);
		// The values are read straight from PersistenceService right after they are chosen:
		// 86400000 ms is 24 h.
		assertEquals(86400000L, ps.getTimeToLive());
		assertEquals(15, ps.getAutoReloadPageInterval());
		closeSettings();
		// Closing the settings makes the app load its configs again, which ends in a login dialog.
		assertTrue("no SSO login", host.waitFor(() -> StandInApp.shownDialog() instanceof LoginDialog, StandInApp.TIMEOUT));
		app.login("demo", "demo");
		waitForIcons(main, "Customers", "Visit report", "Documents", "Service orders");

		backends = settings(main, "menu_backends");
		// The first toggle of Service's visibility is followed by four icons, the second by three,
		// without Service orders.
		StandInApp.click(backends, "backend_visible_" + service);
		closeSettings();
		waitForIcons(main, "Customers", "Visit report", "Documents");
	}

	@Test
	public void changedUsernameIsUsedForTheNextLoginAndPasswordStorageOffForgetsTheStoredOnes() {
		app.license();
		MainActivity main = start();
		PersistenceService ps = main.getPersistenceService();
		String sales = backendId(ps, "Sales");

		SAPPreferenceActivity backends = settings(main, "menu_backends");
		assertTrue(((CheckBoxPreference) backends.findPreference("allow_password_storage")).isChecked());
		assertEquals("demo", backends.findPreference("backend_username_" + sales).getSummary());
		enter(backends, "backend_username_" + sales, "field.user");
		// The new username is stored as soon as OK is pressed, before the settings are closed.
		assertEquals("field.user", ps.getCredentials(sales).getUsername());
		closeSettings();
		// the configs are loaded again with the new user, whom the stand-in refuses: the login asks again
		assertTrue("no login after the refused user", host.waitFor(() -> StandInApp.shownDialog() instanceof LoginDialog, StandInApp.TIMEOUT));
		// The login dialog's first EditText comes prefilled with the changed username.
		assertEquals("field.user", StandInApp.views(StandInApp.shownDialog().getWindow().getDecorView(), EditText.class).get(0).getText().toString());
		app.login("demo", "demo");
		waitForIcons(main, "Customers", "Visit report", "Documents");

		backends = settings(main, "menu_backends");
		StandInApp.click(backends, "allow_password_storage");
		// Turning password storage off empties the persisted password and disables its field.
		assertEquals("", ps.getPersistentCredentials(sales).getPassword());
		assertFalse(backends.findPreference("backend_password_" + sales).isEnabled());
		// kept for this run only
		assertEquals("demo", ps.getCredentials(sales).getPassword());
	}

	@Test
	public void proxySettingsAreUsedByTheNextConfigRequest() throws Exception {
		List<String> proxied = new ArrayList<String>();
		HttpServer proxy = forwardingProxy(proxied);
		try {
			app.license();
			MainActivity main = start();
			SAPPreferenceActivity proxySettings = settings(main, "menu_proxy");
			StandInApp.click(proxySettings, "proxy_use_system_settings");
			enter(proxySettings, "proxy_host", "127.0.0.1");
			enter(proxySettings, "proxy_port", Integer.toString(proxy.getAddress().getPort()));
			enter(proxySettings, "proxy_auth_user", "proxy user");
			enter(proxySettings, "proxy_auth_pass", "proxy secret");
			// The stored preference must differ from the typed password, so the secret is not kept
			// as clear text.
			assertNotEquals("proxy secret", PreferenceManager.getDefaultSharedPreferences(main).getString("proxy_auth_pass", null));
			proxySettings.finish();
			// Finishing the proxy screen leaves the main settings screen on top, which step()
			// returns.
			SAPPreferenceActivity settings = (SAPPreferenceActivity) host.step();

			// Setting configxml starts a config load, which is the first request to go through the
			// proxy.
			enter(settings, "configxml", app.standIn.getUrl() + "/config.xml");

			assertTrue("no message", host.waitFor(() -> StandInApp.shownDialog() instanceof AlertMessageDialog, StandInApp.TIMEOUT));
			assertTrue(StandInApp.texts(StandInApp.shownDialog().getWindow().getDecorView()).contains(main.getString(R.string.options_load_config_success)));
			// Expected header: Basic plus the base64 of "proxy user:proxy secret" in UTF-8.
			String auth = "Basic " + Base64.getEncoder().encodeToString("proxy user:proxy secret".getBytes(StandardCharsets.UTF_8));
			// The request line holds the absolute URL with a query string and ends with the
			// recorded Proxy-Authorization value.
			assertTrue(proxied.toString(), proxied.get(0).startsWith("GET " + app.standIn.getUrl() + "/config.xml?") && proxied.get(0).endsWith(" " + auth));
		} finally {
			// Stopped with no delay in finally, so a failed assertion still frees the port.
			proxy.stop(0);
		}
	}

	@Test
	public void chosenThemeColoursTheMainScreenAndFontSizeSizesThePageTexts() {
		app.license();
		MainActivity main = start();
		// Default toolbar colour before any theme is chosen; the same check after the dark theme
		// must give a different value.
		assertEquals(0xff0072bc, toolbarColour(main));

		SAPPreferenceActivity themes = settings(main, "menu_themes");
		choose(themes, "theme", "dark");
		enter(themes, "font_size", "24");
		// opened again, changed and closed with back: the size stays
		StandInApp.click(themes, "font_size");
		EditTextPreference fontSize = (EditTextPreference) themes.findPreference("font_size");
		fontSize.getEditText().setText("40");
		// Cancelling the dialog must not store the 40 typed into it.
		fontSize.getDialog().cancel();
		host.idle();
		assertEquals("24", fontSize.getText());
		closeSettings();

		assertEquals(0xff37474f, toolbarColour(main));
		icon(main, "Customers").performClick();
		assertTrue(host.waitFor(() -> !StandInApp.views(main.getWindow().getDecorView(), ObjectListBoxLayout.class).isEmpty(), StandInApp.TIMEOUT));
		TextView title = boxTitle(main, "Search");
		// The expected size is 24 sp converted to pixels with the device metrics; with a scaled
		// density of 1.0 that is 24 px. The 0.01 tolerance absorbs float rounding.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, main.getResources().getDisplayMetrics()), title.getTextSize(), 0.01f);
	}

	@Test
	public void clearCacheClearsTheChosenPartsOnly() {
		app.license();
		MainActivity main = start();
		icon(main, "Customers").performClick();
		assertTrue(host.waitFor(() -> rows("data_services_page") > 0, StandInApp.TIMEOUT));
		assertTrue(rows("image_cache") > 0);
		// Config rows are counted before clearing, so the test can show they were left alone.
		long configs = rows("data_services_config");

		SAPPreferenceActivity settings = settings(main, null);
		// cancelled: nothing is cleared
		StandInApp.click(settings, "clear_cache");
		((ActionPreference) settings.findPreference("clear_cache")).getDialog().cancel();
		// Cancelling must clear nothing; the absence of any toast is the evidence.
		host.idle();
		assertEquals(0, ShadowToast.shownToastCount());
		StandInApp.click(settings, "clear_cache");
		View dialog = ((ActionPreference) settings.findPreference("clear_cache")).getDialogView();
		((CheckBox) dialog.findViewById(R.id.clear_data_service)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.clear_images)).setChecked(true);
		((ActionPreference) settings.findPreference("clear_cache")).getDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();

		assertEquals(main.getString(R.string.settings_menu_cache_cleared), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows("data_services_page"));
		assertEquals(0, rows("image_cache"));
		// Only the ticked parts (pages and images) are emptied; the config row count stays as it
		// was.
		assertEquals(configs, rows("data_services_config"));
	}

	@Test
	public void clearingTheConfigXmlAlsoTicksAndLocksTheConfigsPagesAndLastHits() {
		// This test skips licence and login; it only needs the main screen to reach the
		// clear-cache dialog.
		host = app.host();
		host.start();
		assertTrue(host.waitFor(() -> host.step() instanceof MainActivity, StandInApp.TIMEOUT));
		SAPPreferenceActivity settings = settings((MainActivity) host.step(), null);
		StandInApp.click(settings, "clear_cache");
		View dialog = ((ActionPreference) settings.findPreference("clear_cache")).getDialogView();
		CheckBox configXml = dialog.findViewById(R.id.clear_configxml);
		CheckBox configs = dialog.findViewById(R.id.clear_config_service);
		CheckBox pages = dialog.findViewById(R.id.clear_data_service);
		CheckBox lastHits = dialog.findViewById(R.id.clear_last_hits);

		// Ticking ConfigXML ticks and locks the three boxes below it.
		configXml.setChecked(true);
		for (CheckBox box : Arrays.asList(configs, pages, lastHits)) {
			assertTrue(box.isChecked());
			assertFalse(box.isEnabled());
		}

		configXml.setChecked(false);
		// the configs follow the ConfigXML box; the boxes below them are only unlocked
		assertFalse(configs.isChecked());
		for (CheckBox box : Arrays.asList(configs, pages, lastHits))
			assertTrue(box.isEnabled());
		// After unticking, pages and last hits keep their tick even though they are unlocked.
		assertTrue(pages.isChecked() && lastHits.isChecked());
	}

	private MainActivity start() {
		// Also sets host, which the helpers depend on.
		MainActivity main = app.startToMain("demo", "demo");
		host = app.host();
		return main;
	}

	/** Opens Settings from the main screen's menu, then the screen behind the row of the given key (null: none). */
	private SAPPreferenceActivity settings(MainActivity main, String key) {
		// step() returns the activity now on top. A non-null key opens the screen behind that row,
		// and the second step() returns it.
		shadowOf(main).clickMenuItem(-5);
		SAPPreferenceActivity settings = (SAPPreferenceActivity) host.step();
		if (key == null)
			return settings;
		StandInApp.click(settings, key);
		return (SAPPreferenceActivity) host.step();
	}

	/** Goes back from the settings screens to the main screen. */
	private void closeSettings() {
		// Each loop finishes whichever activity is on top until MainActivity is reached. The
		// condition and the body each call step().
		while (!(host.step() instanceof MainActivity))
			host.step().finish();
	}

	/**
	 * Taps the list setting and the entry of the given value in its dialog. The platform closes that dialog from a
	 * runnable posted to its window, which Robolectric leaves unrun here: the test closes it as that runnable does.
	 */
	private void choose(SAPPreferenceActivity screen, String key, String value) {
		StandInApp.click(screen, key);
		ListPreference list = (ListPreference) screen.findPreference(key);
		ListView entries = ((android.app.AlertDialog) list.getDialog()).getListView();
		// findIndexOfValue returns -1 for a value not in the list, which would make getView below
		// fail.
		int index = list.findIndexOfValue(value);
		entries.performItemClick(entries.getAdapter().getView(index, null, entries), index, entries.getItemIdAtPosition(index));
		host.idle();
		// The dialog is dismissed only if it is still there after idling.
		if (list.getDialog() != null)
			list.getDialog().dismiss();
		host.idle();
	}

	/** Taps the text setting, types the text into its dialog and presses OK. */
	private void enter(SAPPreferenceActivity screen, String key, String text) {
		StandInApp.click(screen, key);
		EditTextPreference field = (EditTextPreference) screen.findPreference(key);
		field.getEditText().setText(text);
		((AlertDialog) ((com.dalverix.android.sap.ui.preferences.appcompat.EditTextPreference) field).getDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle() runs the change listeners that OK triggered, so callers can check their effects
		// right away.
		host.idle();
	}

	private void waitForIcons(MainActivity main, String... labels) {
		// The comparison is list equality, so both the order and the count of icons must match.
		assertTrue("icons are not " + Arrays.asList(labels), host.waitFor(() -> Arrays.asList(labels).equals(iconLabels(main)), StandInApp.TIMEOUT));
	}

	private static List<String> iconLabels(MainActivity main) {
		List<String> labels = new ArrayList<String>();
		for (IconDisplay icon : StandInApp.views(main.getWindow().getDecorView(), IconDisplay.class))
			labels.add(icon.getSection().getLabel());
		return labels;
	}

	private static IconDisplay icon(MainActivity main, String label) {
		for (IconDisplay icon : StandInApp.views(main.getWindow().getDecorView(), IconDisplay.class)) {
			if (label.equals(icon.getSection().getLabel()))
				return icon;
		}
		throw new AssertionError("no icon " + label);
	}

	private static TextView boxTitle(MainActivity main, String title) {
		for (ObjectListBoxLayout box : StandInApp.views(main.getWindow().getDecorView(), ObjectListBoxLayout.class)) {
			for (TextView text : StandInApp.views(box, TextView.class)) {
				if (title.equals(text.getText().toString()))
					return text;
			}
		}
		throw new AssertionError("no box " + title);
	}

	private static int toolbarColour(MainActivity main) {
		// The toolbar background is expected to be a ColorDrawable; the ARGB int comes from
		// getColor().
		return ((ColorDrawable) ((Toolbar) main.findViewById(R.id.toolbar)).getBackground()).getColor();
	}

	private static String backendId(PersistenceService ps, String name) {
		// getDataServiceBackends is iterated as plain Objects, so each one is cast to
		// DataServiceBackend.
		for (Object backend : ps.getDataServiceBackends()) {
			if (name.equals(((DataServiceBackend) backend).getName()))
				return ((DataServiceBackend) backend).getInternalId();
		}
		throw new AssertionError("no backend " + name);
	}

	private long rows(String table) {
		// A new helper is opened for each count and closed in finally, so no handle outlives the
		// call.
		DatabaseOpenHelper helper = new DatabaseOpenHelper(app.context);
		try {
			return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table);
		} finally {
			helper.close();
		}
	}

	/**
	 * An HTTP proxy on 127.0.0.1 that records "method absolute-URL Proxy-Authorization" of each request and forwards it
	 * to its server.
	 */
	private static HttpServer forwardingProxy(List<String> proxied) throws Exception {
		// Port 0 lets the system pick a free port, which callers read from getAddress(); backlog 0
		// takes the system default.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			proxied.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Proxy-Authorization"));
			// A proxy request carries an absolute URI, so it converts straight to a URL. NO_PROXY
			// keeps the forward from going through any proxy again.
			HttpURLConnection forward = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
			forward.setRequestMethod(exchange.getRequestMethod());
			for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
				// Proxy-* headers, including the credentials, are for this hop only and are not
				// passed on.
				if (!header.getKey().startsWith("Proxy-"))
					forward.setRequestProperty(header.getKey(), String.join(",", header.getValue()));
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			// The body is forwarded only when one was sent, so a GET stays a GET without output.
			if (body.length > 0) {
				forward.setDoOutput(true);
				try (OutputStream out = forward.getOutputStream()) {
					out.write(body);
				}
			}
			int status = forward.getResponseCode();
			// HttpURLConnection throws from getInputStream for status 400 and above, so those
			// statuses are read from the error stream. A null stream becomes an empty body.
			InputStream in = status < 400 ? forward.getInputStream() : forward.getErrorStream();
			byte[] answer = in != null ? in.readAllBytes() : new byte[0];
			for (Map.Entry<String, List<String>> header : forward.getHeaderFields().entrySet()) {
				// The null key is the status line. Length and transfer-encoding headers are
				// dropped because sendResponseHeaders sets them itself.
				if (header.getKey() != null && !header.getKey().equalsIgnoreCase("Transfer-Encoding")
						&& !header.getKey().equalsIgnoreCase("Content-Length"))
					exchange.getResponseHeaders().put(header.getKey(), header.getValue());
			}
			// A length of -1 tells HttpServer that no body follows.
			exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		proxy.start();
		return proxy;
	}
}
