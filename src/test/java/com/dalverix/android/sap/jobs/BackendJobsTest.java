package com.dalverix.android.sap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dalverix.android.sap.AppHost;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.StandInApp;
import com.dalverix.android.sap.receivers.ConnectivityReceiver;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.ui.meta.AlertMessageDialog;
import com.dalverix.android.sap.ui.meta.DataServiceLineView;
import com.dalverix.android.sap.ui.meta.IconDisplay;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.android.sap.ui.meta.ObjectListBoxLayout;
import com.dalverix.android.sap.ui.preferences.PreferencesBackendsActivity;
import com.dalverix.android.sap.ui.preferences.PreferencesMainActivity;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.standin.SapBackendStandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Jobs of the SAP backends from the app's start against the stand-in: the backend login and the login asked again
 * after a 401, the SSO login, the data-service configs of each visible backend as icons, a page opened from its icon
 * and its cached copy when a load fails, the deep link into a page, the background reload of a cached page on the
 * alarm and the queue run when connectivity returns.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

	private StandInApp app;
	private AppHost host;
	/**
	 * Set only by askForServiceBackendSsoLogin(); null in the other tests.
	 */
	private String serviceId;
	private SapBackendStandIn changedStandIn;

	@Before
	public void setUp() throws Exception {
		app = new StandInApp();
		// No host yet: each test writes its licence before app.host() creates the services.
		app.configUrl();
	}

	@After
	public void tearDown() {
		app.stop();
		if (changedStandIn != null)
			changedStandIn.stop();
	}

	@Test
	public void backendLoginIsAskedAgainWhenTheBackendRefusesThePassword() {
		app.license();
		host = app.host();
		host.start();
		assertTrue(host.waitFor(() -> StandInApp.shownDialog() instanceof LoginDialog, StandInApp.TIMEOUT));
		// Kept to tell the second dialog apart by identity, as both are LoginDialogs.
		Dialog first = StandInApp.shownDialog();

		app.login("demo", "wrong");

		// the stand-in answers the config_service call with 401: the app asks again
		assertTrue("no second login dialog", host.waitFor(() -> StandInApp.shownDialog() instanceof LoginDialog
				&& StandInApp.shownDialog() != first, StandInApp.TIMEOUT));
		app.login("demo", "demo");
		// A single-backend licence gives the three icons of the visible backend.
		assertEquals(Arrays.asList("Customers", "Visit report", "Documents"), iconLabels(waitForIcons(3)));
	}

	@Test
	public void eachVisibleBackendsConfigBecomesIconsOnTheMainScreen() {
		MainActivity main = showServiceBackend();

		assertEquals(Arrays.asList("Customers", "Visit report", "Documents", "Service orders"), iconLabels(main));
	}

	@Test
	public void ssoBackendLogsInAtTheSsoFormAndItsPageLoadsWithTheCookie() {
		MainActivity main = showServiceBackend();

		// the stand-in refuses the service backend without the cookie its SSO form handed out
		StandInApp.openTab(main, "Service orders");
		assertEquals(Arrays.asList("Order 4711", "Pump maintenance", "Order 4712", "Valve replacement"),
				lineTexts(waitForPage(main, "PAGE_ORDERS")));
	}

	@Test
	public void tabIconOpensItsPageWithItsBoxesAndLines() {
		app.license();
		MainActivity first = app.startToMain("demo", "demo");
		host = app.host();

		// recreated, as after a night-mode switch, the main screen builds its icons again
		first.recreate();
		// recreate() puts a new MainActivity on top, so a different instance with icons marks the
		// rebuild.
		assertTrue("main screen not rebuilt", host.waitFor(() -> host.step() != first
				&& !iconLabels((MainActivity) host.step()).isEmpty(), StandInApp.TIMEOUT));
		MainActivity main = (MainActivity) host.step();
		StandInApp.openTab(main, "Customers");

		DataServiceDisplayFragment page = waitForPage(main, "PAGE_SEARCH");
		assertEquals(Arrays.asList("Search", "Customers"), boxTitles(page));
		assertEquals(Arrays.asList("Miller Trading Ltd", "Hamburg", "Northwind Parts", "Bremen", "Miller & Sons Tools", "Munich"),
				lineTexts(page));
	}

	@Test
	public void pageThatFailsToLoadShowsItsCachedCopyAndTheFailure() {
		app.license();
		// Settings > Backends, "use cache when online": never, so an opened page asks the backend first
		PreferenceManager.getDefaultSharedPreferences(app.context).edit().putString("user_time_to_live", "0").commit();
		MainActivity main = app.startToMain("demo", "demo");
		host = app.host();
		StandInApp.openTab(main, "Customers");
		List<String> lines = lineTexts(waitForPage(main, "PAGE_SEARCH"));
		// Leaves the page so the next tap opens it again instead of finding it already shown.
		main.onBackPressed();
		host.step();

		app.standIn.stop();
		StandInApp.openTab(main, "Customers");

		waitForMessage(R.string.crm_load_data_failed);
		// The lines from the earlier load, now taken from the cache.
		assertEquals(lines, lineTexts(waitForPage(main, "PAGE_SEARCH")));
	}

	@Test
	public void pageThatFailsToLoadWithoutACachedCopyShowsTheFailureInItsPlace() {
		app.license();
		MainActivity main = app.startToMain("demo", "demo");
		host = app.host();
		// Stopped before the page was ever opened, so there is no cached copy.
		app.standIn.stop();

		StandInApp.openTab(main, "Customers");

		String failed = main.getString(R.string.crm_load_data_failed);
		// The failure text sits in the page's own view, not in a dialog.
		assertTrue(host.waitFor(() -> StandInApp.shownPage(main, "PAGE_SEARCH") != null
				&& StandInApp.texts(StandInApp.shownPage(main, "PAGE_SEARCH").getView()).contains(failed), StandInApp.TIMEOUT));
	}

	@Test
	public void deepLinkOpensTheNamedPageOfTheNamedBackend() {
		app.license();
		host = app.host();
		// Backend by name, page name and page id come as query parameters of the link.
		host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mobilityforsap://data?backend=Sales&pagename=PAGE_CUSTOMER&pageid=1002")));
		app.login("demo", "demo");

		assertTrue(host.waitFor(() -> host.step() instanceof MainActivity, StandInApp.TIMEOUT));
		MainActivity main = (MainActivity) host.step();
		DataServiceDisplayFragment page = waitForPage(main, "PAGE_CUSTOMER");
		assertEquals("1002", page.getPageId());
		assertEquals(Arrays.asList("Northwind Parts", "Am Wall 12, 28195 Bremen"), lineTexts(page));
	}

	@Test
	public void reloadAlarmRefreshesTheCachedAutoReloadPage() throws Exception {
		MainActivity main = showServiceBackend();
		PersistenceService ps = main.getPersistenceService();
		// with the Service backend's config the app armed the alarm for its auto-reload page and had it cached
		assertTrue(host.waitFor(() -> cachedOrders(ps).contains("Order 4712"), StandInApp.TIMEOUT));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.context.getSystemService(Context.ALARM_SERVICE));
		// A repeating interval of 30 minutes: 30 * 60 * 1000 = 1,800,000 ms.
		assertEquals(30 * 60 * 1000, alarms.peekNextScheduledAlarm().getIntervalMs());

		addServiceOrderAtTheStandIn();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());

		assertTrue("cache not refreshed", host.waitFor(() -> cachedOrders(ps).contains("Order 4713"), StandInApp.TIMEOUT));
	}

	@Test
	public void reloadQueuedWhileOfflineIsSentWhenConnectivityReturns() throws Exception {
		MainActivity main = showServiceBackend();
		PersistenceService ps = main.getPersistenceService();
		assertTrue(host.waitFor(() -> cachedOrders(ps).contains("Order 4712"), StandInApp.TIMEOUT));
		addServiceOrderAtTheStandIn();
		ConnectivityManager connectivity = (ConnectivityManager) app.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// No active network means offline; the previous one is kept to restore below.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.context.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());

		// offline: the reload waits in the queue and the connectivity receiver is switched on
		assertTrue(host.waitFor(() -> app.context.getPackageManager().getComponentEnabledSetting(new ComponentName(app.context,
				ConnectivityReceiver.class)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED, StandInApp.TIMEOUT));
		// The queued reload is keyed by the Service backend's id and the page name.
		assertTrue(ps.containsDataServiceOfflineQueueCommunication(serviceId, "PAGE_ORDERS", null));
		assertFalse(cachedOrders(ps).contains("Order 4713"));

		// The network is restored before the broadcast, so the receiver finds the device online.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		app.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		assertTrue("queued reload not sent", host.waitFor(() -> cachedOrders(ps).contains("Order 4713")
				&& !ps.containsDataServiceOfflineQueueCommunication(serviceId, "PAGE_ORDERS", null), StandInApp.TIMEOUT));
	}

	@Test
	public void ssoLoginIsAskedAgainWhenTheSsoFormRefusesThePassword() {
		Dialog first = askForServiceBackendSsoLogin();
		app.login("demo", "wrong");

		assertTrue("no second SSO login dialog", host.waitFor(() -> StandInApp.shownDialog() instanceof LoginDialog
				&& StandInApp.shownDialog() != first, StandInApp.TIMEOUT));
		app.login("demo", "demo");
		assertEquals(Arrays.asList("Customers", "Visit report", "Documents", "Service orders"), iconLabels(waitForIcons(4)));
	}

	@Test
	public void deepLinkWithoutBackendOrPageNameShowsWhatIsMissing() {
		app.license();
		host = app.host();
		host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mobilityforsap://data?pagename=PAGE_SEARCH")));
		app.login("demo", "demo");
		waitForMessage(R.string.start_from_link_no_backend).dismiss();

		host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mobilityforsap://data?backend=Sales")));
		waitForMessage(R.string.start_from_link_no_pagename);
	}

	/**
	 * Starts with a licence for several backends, ticks the hidden "Service" backend visible in Settings > Backends and
	 * answers the SSO login that loading its config asks for; returns the main screen once it shows the icons of both.
	 */
	private MainActivity showServiceBackend() {
		askForServiceBackendSsoLogin();
		app.login("demo", "demo");
		return waitForIcons(4);
	}

	/**
	 * Starts with a licence for several backends and ticks the hidden "Service" backend visible in Settings > Backends;
	 * back on the main screen the configs are loaded again and the Service backend asks for its SSO login. Returns
	 * that login dialog.
	 */
	private Dialog askForServiceBackendSsoLogin() {
		app.license("multi backend");
		MainActivity main = app.startToMain("demo", "demo");
		host = app.host();
		// serviceId stays null when no backend is named "Service"; the click on
		// "backend_visible_null" below then fails.
		for (Object backend : main.getPersistenceService().getDataServiceBackends()) {
			if ("Service".equals(((DataServiceBackend) backend).getName()))
				serviceId = ((DataServiceBackend) backend).getInternalId();
		}

		shadowOf(main).clickMenuItem(-5);
		PreferencesMainActivity settings = (PreferencesMainActivity) host.step();
		StandInApp.click(settings, "menu_backends");
		PreferencesBackendsActivity backends = (PreferencesBackendsActivity) host.step();
		StandInApp.click(backends, "backend_visible_" + serviceId);
		// Each settings screen is finished and the host stepped, so the screen below resumes; back
		// on the main screen the configs load again.
		backends.finish();
		host.step();
		settings.finish();
		host.step();

		assertTrue("no SSO login dialog", host.waitFor(() -> StandInApp.shownDialog() instanceof LoginDialog, StandInApp.TIMEOUT));
		// The first text of the login dialog ends with the name of the backend it is asking for.
		assertTrue(StandInApp.texts(StandInApp.shownDialog().getWindow().getDecorView()).get(0).endsWith("Service (stand-in, SSO)"));
		return StandInApp.shownDialog();
	}

	/** The line texts of the cached Service orders page, as the cache holds them (empty when not cached). */
	private List<String> cachedOrders(PersistenceService ps) {
		List<String> texts = new ArrayList<String>();
		DataServicePage page = ps.getDataServicePageFromCache(serviceId, "PAGE_ORDERS", null, null, false, true);
		// A page not in the cache gives null and an empty list.
		for (int i = 0; page != null && i < page.getBoxCount(); i++) {
			for (int j = 0; j < page.getBoxAt(i).getLineCount(); j++)
				texts.add(page.getBoxAt(i).getLineAt(j).getText());
		}
		return texts;
	}

	/** The stand-in from now on answers, at the same address, from a copy of its data with one service order more. */
	private void addServiceOrderAtTheStandIn() throws IOException {
		Path from = Paths.get("stubs/standin-data");
		Path data = Files.createTempDirectory("standin-data");
		// The walk holds open directory handles until the stream is closed.
		try (Stream<Path> files = Files.walk(from)) {
			// The cast lets a for-each run over the stream's iterator.
			for (Path file : (Iterable<Path>) files::iterator) {
				if (Files.isRegularFile(file)) {
					// Mirrors nested files under the same relative path in the copy.
					Files.createDirectories(data.resolve(from.relativize(file)).getParent());
					Files.copy(file, data.resolve(from.relativize(file)));
				}
			}
		}
		String order = "<line text=\"Order 4712||Valve replacement\" newentry=\"X\"/>";
		String xml = new String(Files.readAllBytes(data.resolve("backend.xml")), StandardCharsets.UTF_8);
		assertTrue(xml.contains(order));
		// The new order goes right after 4712, without the newentry attribute.
		Files.write(data.resolve("backend.xml"), xml.replace(order, order + "<line text=\"Order 4713||Filter change\"/>")
				.getBytes(StandardCharsets.UTF_8));
		String url = app.standIn.getUrl();
		app.standIn.stop();
		try {
			changedStandIn = new SapBackendStandIn(data.toFile(), Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private Dialog waitForMessage(int message) {
		String text = app.context.getString(message);
		assertTrue("no message " + text, host.waitFor(() -> StandInApp.shownDialog() instanceof AlertMessageDialog
				&& StandInApp.texts(StandInApp.shownDialog().getWindow().getDecorView()).contains(text), StandInApp.TIMEOUT));
		return StandInApp.shownDialog();
	}

	private MainActivity waitForIcons(int count) {
		assertTrue("main screen shows no " + count + " icons", host.waitFor(() -> host.step() instanceof MainActivity
				&& StandInApp.views(host.step().getWindow().getDecorView(), IconDisplay.class).size() == count, StandInApp.TIMEOUT));
		return (MainActivity) host.step();
	}

	private static List<String> iconLabels(MainActivity main) {
		List<String> labels = new ArrayList<String>();
		for (IconDisplay icon : StandInApp.views(main.getWindow().getDecorView(), IconDisplay.class))
			labels.add(icon.getSection().getLabel());
		return labels;
	}

	/** Waits until the main screen shows the page with its boxes; returns its fragment. */
	private DataServiceDisplayFragment waitForPage(MainActivity main, String pageName) {
		// Also waits for at least one box: the fragment can be resumed and have a view before its
		// content arrives.
		assertTrue("page " + pageName + " not shown", host.waitFor(() -> StandInApp.shownPage(main, pageName) != null
				&& StandInApp.shownPage(main, pageName).getView() != null && !boxTitles(StandInApp.shownPage(main, pageName)).isEmpty(),
				StandInApp.TIMEOUT));
		return StandInApp.shownPage(main, pageName);
	}

	private static List<String> boxTitles(DataServiceDisplayFragment page) {
		List<String> titles = new ArrayList<String>();
		for (ObjectListBoxLayout box : StandInApp.views(page.getView(), ObjectListBoxLayout.class))
			titles.add(box.getTitle());
		return titles;
	}

	private static List<String> lineTexts(DataServiceDisplayFragment page) {
		List<String> texts = new ArrayList<String>();
		for (ObjectListBoxLayout box : StandInApp.views(page.getView(), ObjectListBoxLayout.class)) {
			for (DataServiceLineView line : box.getLineViews())
				texts.add(line.getElement().getText());
		}
		return texts;
	}
}
