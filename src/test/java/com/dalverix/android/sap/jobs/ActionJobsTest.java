package com.dalverix.android.sap.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dalverix.android.sap.StandInApp;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.ui.meta.DataServiceLineView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The actions of a customer's lines, chosen from the line's context menu (a long press), give the
 * intent of the device's app for them or put their text on the clipboard; a box's actions are offered in the toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionJobsTest {

	/**
	 * A fresh app and main screen per test, built in setUp and stopped in tearDown.
	 */
	private StandInApp app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// the device's dialer, browser, maps and contacts apps
		deviceApp("dialer", filter(Intent.ACTION_DIAL, "tel", null));
		deviceApp("browser", filter(Intent.ACTION_VIEW, "http", null));
		deviceApp("maps", filter(Intent.ACTION_VIEW, "geo", null));
		// The contacts filter matches on the contact item MIME type rather than on a data scheme.
		deviceApp("contacts", filter(Intent.ACTION_INSERT_OR_EDIT, null, ContactsContract.Contacts.CONTENT_ITEM_TYPE));
		app = new StandInApp();
		app.license();
		app.configUrl();
		main = app.startToMain("demo", "demo");
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void callActionOfACustomerLineOpensTheDialerWithItsNumber() {
		// Telephony is switched on before the customer is opened and its menu is built.
		shadowOf(app.context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		View customer = openCustomer("Miller Trading Ltd");

		Intent dial = chooseAction(customer, "Miller Trading Ltd", "Call");

		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number from the customer's line is sent as a tel: URI.
		assertEquals("tel:+49 40 5550100", dial.getData().toString());
	}

	@Test
	public void callActionIsLeftOutOfTheMenuOnADeviceWithoutTelephony() {
		shadowOf(app.context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		View customer = openCustomer("Miller Trading Ltd");

		List<String> titles = menuTitles(longPress(line(customer, "Miller Trading Ltd")));
		assertFalse(titles.contains("Call"));
		assertTrue(titles.contains("E-mail"));
	}

	@Test
	public void eachActionTypeGivesItsIntentOrClipboardText() {
		View customer = openCustomer("Miller Trading Ltd");

		Intent chooser = chooseAction(customer, "Miller Trading Ltd", "E-mail");
		// The e-mail action starts a chooser whose wrapped ACTION_SEND intent is stored in
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "info@miller.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		Intent contact = chooseAction(customer, "Miller Trading Ltd", "Add to contacts");
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
		assertEquals("Anna Miller", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("Miller Trading Ltd", contact.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
		assertEquals("+49 40 5550100", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals(Phone.TYPE_WORK, contact.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, -1));
		assertEquals("+49 170 5550101", contact.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
		assertEquals(Phone.TYPE_MOBILE, contact.getIntExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, -1));
		assertEquals("info@miller.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
		// The postal field holds street, city and postal code separated by spaces, with a trailing
		// space, exactly as the app builds it.
		assertEquals("Hafenstrasse 1 Hamburg 20457 ", contact.getStringExtra(ContactsContract.Intents.Insert.POSTAL));

		assertEquals("http://www.miller.example/", chooseAction(customer, "www.miller.example", "Open web site").getDataString());
		// Both map actions drop the comma and add the country: Show on map keeps the spaces, while
		// Route joins the words with + signs.
		assertEquals("geo:0,0?q=Hafenstrasse 1 20457 Hamburg DE",
				chooseAction(customer, "Hafenstrasse 1, 20457 Hamburg", "Show on map").getDataString());
		assertEquals("geo:0,0?q=Hafenstrasse+1+20457+Hamburg+DE", chooseAction(customer, "Hafenstrasse 1, 20457 Hamburg", "Route").getDataString());

		// Copy address starts no activity; the clipboard receives the line text unchanged, comma
		// included.
		chooseAction(customer, "Hafenstrasse 1, 20457 Hamburg", "Copy address");
		ClipboardManager clipboard = (ClipboardManager) app.context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Hafenstrasse 1, 20457 Hamburg", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void boxActionIsOfferedInTheToolbarAndOpensItsWebSite() {
		// Without telephony, the box's "Call the office" action must not appear in the options
		// menu.
		shadowOf(app.context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		StandInApp.openTab(main, "Documents");
		// Waits until the Documents page is resumed and has at least one line, so its box actions
		// are already in the menu.
		assertTrue(app.host().waitFor(() -> page("PAGE_DOCS") != null && !lines(page("PAGE_DOCS")).isEmpty(), StandInApp.TIMEOUT));
		// The cast to MenuBuilder gives access to performItemAction, which runs the item as a
		// toolbar tap would.
		MenuBuilder menu = (MenuBuilder) shadowOf(main).getOptionsMenu();
		MenuItem portal = null;
		for (int i = 0; i < menu.size(); i++) {
			if ("Document portal".equals(menu.getItem(i).getTitle().toString()))
				portal = menu.getItem(i);
			// the box's call action is left out without telephony
			assertTrue(!"Call the office".equals(menu.getItem(i).getTitle().toString()));
		}
		assertTrue("no box action in the menu", portal != null && portal.isVisible());

		menu.performItemAction(portal, 0);

		assertEquals(app.standIn.getUrl() + "/web/visit-info.html", shadowOf(main).getNextStartedActivity().getDataString());
	}

	/** Searches all customers on the "Customers" tab and opens the one with that name; returns its page's view. */
	private View openCustomer(String name) {
		StandInApp.openTab(main, "Customers");
		// The search page loads asynchronously, so the test waits for it to list the name before
		// tapping that line.
		assertTrue(app.host().waitFor(() -> page("PAGE_SEARCH") != null && lines(page("PAGE_SEARCH")).contains(name), StandInApp.TIMEOUT));
		line(page("PAGE_SEARCH"), name).performClick();
		assertTrue(app.host().waitFor(() -> page("PAGE_CUSTOMER") != null && lines(page("PAGE_CUSTOMER")).contains(name), StandInApp.TIMEOUT));
		return page("PAGE_CUSTOMER");
	}

	/** Long-presses the line and picks the action from its context menu; returns the activity intent it started, if any. */
	private Intent chooseAction(View page, String lineText, String actionTitle) {
		AlertDialog menu = longPress(line(page, lineText));
		// A title that is missing gives -1, and the assertion then prints every title the menu
		// offers.
		int position = menuTitles(menu).indexOf(actionTitle);
		assertTrue(actionTitle + " not in " + menuTitles(menu), position >= 0);
		ListView list = menu.getListView();
		// The item view is taken from the adapter, and the position is passed as its id as well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// taken before the host runs: the device's apps are not part of this run
		return shadowOf(main).getNextStartedActivity();
	}

	private AlertDialog longPress(DataServiceLineView line) {
		// The long press has to be handled, and the dialog shown afterwards is taken as the line's
		// context menu.
		assertTrue(line.performLongClick());
		Dialog menu = StandInApp.shownDialog();
		assertTrue(String.valueOf(menu), menu instanceof AlertDialog);
		return (AlertDialog) menu;
	}

	private static List<String> menuTitles(AlertDialog menu) {
		List<String> titles = new ArrayList<String>();
		// Each adapter item is read as a MenuItem to get its title.
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			titles.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString());
		return titles;
	}

	private View page(String pageName) {
		// A page that is absent or not resumed gives null, and callers wait until that changes.
		DataServiceDisplayFragment page = StandInApp.shownPage(main, pageName);
		return page != null ? page.getView() : null;
	}

	private static List<String> lines(View page) {
		List<String> lines = new ArrayList<String>();
		for (DataServiceLineView line : StandInApp.views(page, DataServiceLineView.class))
			lines.add(line.getElement().getText());
		return lines;
	}

	private static DataServiceLineView line(View page, String text) {
		for (DataServiceLineView line : StandInApp.views(page, DataServiceLineView.class)) {
			if (text.equals(line.getElement().getText()))
				return line;
		}
		// A missing line fails the test here instead of returning null.
		throw new AssertionError("no line " + text);
	}

	private static IntentFilter filter(String action, String scheme, String type) throws Exception {
		IntentFilter filter = new IntentFilter(action);
		// Implicit activity intents carry CATEGORY_DEFAULT, so a filter without it would never
		// match them.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null)
			filter.addDataScheme(scheme);
		if (type != null)
			filter.addDataType(type);
		return filter;
	}

	private static void deviceApp(String name, IntentFilter filter) throws Exception {
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
		// The activity is added first, and then its filter is attached to that component.
		packageManager.addActivityIfNotPresent(component);
		packageManager.addIntentFilterForActivity(component, filter);
	}
}
