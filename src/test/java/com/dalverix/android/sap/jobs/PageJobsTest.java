/*
 * Drives the pages of the app from the main screen, which setUp reaches after the license, the
 * config URL and a demo/demo login. Each test opens a tab and works its inputs, buttons and lines.
 * It then checks the shown fragment, alert dialogs, the queue menu icon or the activity that was
 * started. Pages fill in asynchronously, so nearly every lookup goes through waitFor, which fails
 * the test if its condition is still false after StandInApp.TIMEOUT. The helpers find views by
 * walking a page's view tree through StandInApp and matching box titles, line texts, button labels
 * or input hints.
 */
package com.dalverix.android.sap.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.StandInApp;
import com.dalverix.android.sap.services.impl.PersistenceServiceImpl;
import com.dalverix.android.sap.ui.activities.FullscreenFileActivity;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.ui.fragments.InlineWebViewFragment;
import com.dalverix.android.sap.ui.fragments.QueueFragment;
import com.dalverix.android.sap.ui.fragments.SearchListFragment;
import com.dalverix.android.sap.ui.meta.DataServiceLineView;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.F4EditText;
import com.dalverix.android.sap.ui.meta.IndicatorIconDrawable;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.android.sap.ui.meta.ObjectListBoxLayout;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceOption;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page jobs on the stand-in's pages, from the app's start: value help and choice list,
 * history back, sending inputs and their checks, sending in the background through the offline queue, the in-app web
 * view and a file loaded in chunks.
 */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

	private StandInApp app;
	/**
	 * Set in setUp after login; the helpers read the shown fragment, the back stack and the
	 * options menu from it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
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
	public void valueHelpLineGoesIntoItsInputAndTheSearchUsesIt() {
		DataServiceDisplayFragment search = open("Customers", "PAGE_SEARCH");
		assertTrue(box(search, "Search").isOpen());
		// The page's first value-help input, whatever its label.
		F4EditText city = find(search, F4EditText.class, text -> true);

		city.performClick();
		// Clicking the value-help input opens a separate cities page whose lines are the choices.
		DataServiceDisplayFragment cities = waitForPage("PAGE_CITIES");
		waitFor(() -> box(cities, "Cities") != null);
		line(box(cities, "Cities"), "Bremen").performClick();

		// Picking a line returns to the very same search fragment instance, so city still refers
		// to the shown input.
		waitFor(() -> StandInApp.shownPage(main, "PAGE_SEARCH") == search);
		assertEquals("Bremen", city.getText().toString());
		// the keyboard's Go key on the name field clicks the page's enter button, Search
		editText(search, "Name").onEditorAction(EditorInfo.IME_ACTION_GO);
		waitFor(() -> lineTexts(box(search, "Customers")).size() == 2);
		// The one match shows as two lines, the customer name and then its city.
		assertEquals(Arrays.asList("Northwind Parts", "Bremen"), lineTexts(box(search, "Customers")));
	}

	@Test
	public void choiceListSearchPicksTheCustomer() {
		DataServiceDisplayFragment visit = open("Visit report", "PAGE_VISIT");
		Spinner customer = find(visit, Spinner.class, spinner -> true);
		// Before any choice the spinner holds the first option, key 1001.
		assertEquals("1001", ((ChoiceOption) customer.getSelectedItem()).getKey());

		customer.performClick();
		// The choice list opens as a SearchListFragment in the main container instead of a
		// dropdown.
		waitFor(() -> shown() instanceof SearchListFragment);
		View list = shown().getView();
		ListView rows = StandInApp.views(list, ListView.class).get(0);
		assertEquals(3, rows.getAdapter().getCount());
		StandInApp.views(list, EditText.class).get(0).setText("north");
		// Filtering with "north" narrows the three rows to one, and clicking row 0 picks it.
		waitFor(() -> rows.getAdapter().getCount() == 1);
		rows.performItemClick(null, 0, 0);

		waitFor(() -> StandInApp.shownPage(main, "PAGE_VISIT") == visit);
		assertEquals("1002", ((ChoiceOption) customer.getSelectedItem()).getKey());
	}

	@Test
	public void answerWithRedirectHistoryBackReturnsToTheSendingPage() {
		DataServiceDisplayFragment visit = open("Visit report", "PAGE_VISIT");
		pickDate(visit, 2026, 2, 14);
		// Recorded before sending so the check below can tell that history back left the back
		// stack at the same depth.
		int depth = main.getSupportFragmentManager().getBackStackEntryCount();

		button(visit, "Send and go back").performClick();

		// All three must hold together: the same fragment shown, the same back-stack depth and the
		// page's box rebuilt.
		waitFor(() -> StandInApp.shownPage(main, "PAGE_VISIT") == visit && depth == main.getSupportFragmentManager().getBackStackEntryCount()
				&& box(visit, "Visit report") != null);
	}

	@Test
	public void filledInputsAreSentWithTheButton() {
		DataServiceDisplayFragment visit = open("Visit report", "PAGE_VISIT");
		// pickDate counts months from 0, so month 2 is March and the sent page shows "Date:
		// 2026-03-14".
		pickDate(visit, 2026, 2, 14);
		editText(visit, "Note").setText("Pump checked");

		button(visit, "Send").performClick();

		DataServiceDisplayFragment sent = waitForPage("PAGE_VISIT_SENT");
		waitFor(() -> box(sent, "Visit report sent") != null);
		List<String> lines = lineTexts(box(sent, "Visit report sent"));
		// Only membership is checked, not order; "Customer: 1001" is the spinner's untouched
		// default.
		assertTrue(lines.toString(), lines.containsAll(Arrays.asList("The visit report was saved.", "Date: 2026-03-14", "Customer: 1001",
				"Note: Pump checked")));
	}

	@Test
	public void missingMandatoryInputAndInvalidValueAreNamedAndNothingIsSent() {
		DataServiceDisplayFragment visit = open("Visit report", "PAGE_VISIT");
		button(visit, "Send").performClick();
		// Without a date the dialog titled data_services_mandatory_inputs_missing names the input
		// as "• box title - input label".
		assertEquals("\u2022 Visit report - Date", message(R.string.data_services_mandatory_inputs_missing));
		StandInApp.shownDialog().dismiss();

		// Leaves the visit page so the Customers tab can be opened.
		main.onBackPressed();
		DataServiceDisplayFragment search = open("Customers", "PAGE_SEARCH");
		editText(search, "Name").setText("Mill*");
		button(search, "Search").performClick();
		// message(0) skips the title check, since only the page's own text about wildcards is
		// asserted.
		assertTrue(message(0).contains("enter the name without wildcards (*)"));

		app.host().step();
		assertSame(search, StandInApp.shownPage(main, "PAGE_SEARCH"));
		// The box still holds its six lines after the dialog, so the search with "Mill*" was not
		// sent.
		assertEquals(6, lineTexts(box(search, "Customers")).size());
	}

	@Test
	public void sendLaterQueuesTheReportOfflineAndItIsSentWhenConnectivityReturns() {
		DataServiceDisplayFragment visit = open("Visit report", "PAGE_VISIT");
		pickDate(visit, 2026, 2, 14);
		ConnectivityManager connectivity = (ConnectivityManager) app.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored later; a null active network makes the app see
		// no connection.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);

		button(visit, "Send later").performClick();

		// With no connection, Send later queues the report, and the queue icon counts one waiting
		// item while the page stays shown.
		waitFor(() -> queueIcon().getIndicatorCount() == 1);
		assertSame(visit, StandInApp.shownPage(main, "PAGE_VISIT"));
		shadowOf(main).clickMenuItem(R.id.menu_queue);
		waitFor(() -> shown() instanceof QueueFragment);
		// the queue screen offers no queue item of its own
		waitFor(() -> !shadowOf(main).getOptionsMenu().findItem(R.id.menu_queue).isVisible());
		ListView queue = StandInApp.views(shown().getView(), ListView.class).get(0);
		assertEquals(2, queue.getAdapter().getCount());
		// The adapter holds two entries, and the one at position 1 is the queued report named
		// "Visit report".
		assertEquals("Visit report", ((TextView) queue.getAdapter().getView(1, null, queue).findViewById(R.id.itemName)).getText().toString());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Restores the saved network and announces the change with the connectivity broadcast.
		app.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		waitFor(() -> app.host().getService(PersistenceServiceImpl.class).getDataServiceOfflineQueueItemCount() == 0
				&& queueIcon().getIndicatorCount() == 0);
		assertFalse(queueIcon().isErrorState());
		// The same adapter position now shows the queue_empty text.
		assertTrue(queue.getAdapter().getItem(1).toString().contains(main.getString(R.string.queue_empty)));
	}

	@Test
	public void sendLaterAsksForAPasswordThatIsNotStoredAndItsCancelKeepsThePage() {
		DataServiceDisplayFragment visit = open("Visit report", "PAGE_VISIT");
		pickDate(visit, 2026, 2, 14);
		// An empty stored password for the page's backend makes Send later ask for one through a
		// LoginDialog.
		app.host().getService(PersistenceServiceImpl.class).setCredentials(visit.getBackendId(), "demo", "");

		button(visit, "Send later").performClick();
		waitFor(() -> StandInApp.shownDialog() instanceof LoginDialog);
		((LoginDialog) StandInApp.shownDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		app.host().step();
		assertSame(visit, StandInApp.shownPage(main, "PAGE_VISIT"));
		// Cancelling the login keeps the page and queues nothing, so the icon count stays zero.
		assertEquals(0, queueIcon().getIndicatorCount());
	}

	@Test
	public void buttonWithInAppLinkShowsTheWebPageInTheApp() {
		DataServiceDisplayFragment visit = open("Visit report", "PAGE_VISIT");

		button(visit, "Visit guidelines").performClick();

		waitFor(() -> shown() instanceof InlineWebViewFragment);
		WebView web = StandInApp.views(shown().getView(), WebView.class).get(0);
		assertEquals(app.standIn.getUrl() + "/web/visit-info.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void attachmentIsLoadedInChunksAndShownFullScreen() throws Exception {
		DataServiceDisplayFragment docs = open("Documents", "PAGE_DOCS");

		line(box(docs, "Documents"), "Site plan (attachment)").performClick();

		waitFor(() -> app.host().step() instanceof FullscreenFileActivity);
		Activity shown = app.host().step();
		// getIntExtra falls back to 0 when the extra is missing, which makes the equality fail.
		assertEquals(FullscreenFileActivity.FILE_TYPE_IMAGE, shown.getIntent().getIntExtra(FullscreenFileActivity.EXTRA_FILE_TYPE, 0));
		// 3609 bytes at most 1500 (the ConfigXML's fileDownloadMaxResponseSize) a time: three chunks put together
		assertArrayEquals(Files.readAllBytes(new File("stubs/standin-data/www/docs/site-plan.png").toPath()),
				shown.getIntent().getByteArrayExtra(FullscreenFileActivity.EXTRA_FILE_DATA));
		// A drawable on the first ImageView shows that the put-together bytes were displayed as an
		// image.
		assertTrue(StandInApp.views(shown.getWindow().getDecorView(), ImageView.class).get(0).getDrawable() != null);

		// the page's second file
		shown.finish();
		// Waits until the main screen is back on top before clicking the next line.
		waitFor(() -> app.host().step() == main);
		line(box(docs, "Documents"), "Visit checklist (attachment)").performClick();
		// The second condition keeps the finished first activity from satisfying the wait.
		waitFor(() -> app.host().step() instanceof FullscreenFileActivity && app.host().step() != shown);
		assertArrayEquals(Files.readAllBytes(new File("stubs/standin-data/www/docs/checklist.txt").toPath()),
				app.host().step().getIntent().getByteArrayExtra(FullscreenFileActivity.EXTRA_FILE_DATA));
	}

	/** Opens a tab of the main screen; returns its page once its boxes show. */
	private DataServiceDisplayFragment open(String tab, String pageName) {
		StandInApp.openTab(main, tab);
		DataServiceDisplayFragment page = waitForPage(pageName);
		// A page counts as open only once at least one box is in its view tree, not when the
		// fragment merely exists.
		waitFor(() -> !StandInApp.views(page.getView(), ObjectListBoxLayout.class).isEmpty());
		return page;
	}

	private DataServiceDisplayFragment waitForPage(String pageName) {
		// Both checks are needed because a found fragment can still lack its view.
		waitFor(() -> StandInApp.shownPage(main, pageName) != null && StandInApp.shownPage(main, pageName).getView() != null);
		return StandInApp.shownPage(main, pageName);
	}

	private void waitFor(BooleanSupplier condition) {
		// A timed-out condition fails the test here, so callers never continue on a false result.
		assertTrue(app.host().waitFor(condition, StandInApp.TIMEOUT));
	}

	private android.support.v4.app.Fragment shown() {
		// Whatever fragment currently fills the single-pane container of the main screen.
		return main.getSupportFragmentManager().findFragmentById(R.id.mainOnePaneFragmentContainer);
	}

	private IndicatorIconDrawable queueIcon() {
		// The queue item's icon is read as an IndicatorIconDrawable for its count and error state.
		return (IndicatorIconDrawable) shadowOf(main).getOptionsMenu().findItem(R.id.menu_queue).getIcon();
	}

	/** The message of the shown alert dialog, after checking its title (0: any title). */
	private String message(int title) {
		// Stepping first lets the dialog be shown before it is read.
		app.host().step();
		Dialog dialog = StandInApp.shownDialog();
		if (title != 0)
			assertTrue(StandInApp.texts(dialog.getWindow().getDecorView()).contains(main.getString(title)));
		// The text comes from the dialog's android.R.id.message view, not from the title.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Picks the date in the page's date input through its picker dialog (month from 0). */
	private void pickDate(DataServiceDisplayFragment page, int year, int month, int day) {
		find(page, DateInputView.class, date -> true).performClick();
		app.host().step();
		Dialog dialog = StandInApp.shownDialog();
		StandInApp.views(dialog.getWindow().getDecorView(), DatePicker.class).get(0).updateDate(year, month, day);
		// The date is taken only when the dialog's set button is clicked, not when the picker is
		// updated.
		dialog.findViewById(R.id.date_input_dialog_button_set).performClick();
	}

	private static ObjectListBoxLayout box(DataServiceDisplayFragment page, String title) {
		for (ObjectListBoxLayout box : StandInApp.views(page.getView(), ObjectListBoxLayout.class)) {
			// Returns null when no box has that title, which lets waitFor conditions test for the
			// box with != null.
			if (title.equals(box.getTitle()))
				return box;
		}
		return null;
	}

	private static List<String> lineTexts(ObjectListBoxLayout box) {
		List<String> texts = new ArrayList<String>();
		for (DataServiceLineView line : box.getLineViews())
			texts.add(line.getElement().getText());
		return texts;
	}

	private static DataServiceLineView line(ObjectListBoxLayout box, String text) {
		for (DataServiceLineView line : box.getLineViews()) {
			if (text.equals(line.getElement().getText()))
				return line;
		}
		// Unlike box, a missing line fails the test at once.
		throw new AssertionError("no line " + text);
	}

	private Button button(DataServiceDisplayFragment page, String label) {
		// The label must match the button text exactly.
		return find(page, Button.class, button -> label.equals(button.getText().toString()));
	}

	private EditText editText(DataServiceDisplayFragment page, String hint) {
		// Inputs are found by the hint of their TextInputLayout, and the EditText inside it is
		// returned.
		return find(page, TextInputLayout.class, text -> text.getHint() != null && hint.equals(text.getHint().toString())).getEditText();
	}

	/** The first view of that type on the page that matches, once the page shows one. */
	private <T> T find(DataServiceDisplayFragment page, Class<T> type, Predicate<T> match) {
		List<T> found = new ArrayList<T>();
		waitFor(() -> {
			// Cleared on each poll so matches from an earlier, failed poll do not pile up.
			found.clear();
			StandInApp.views(page.getView(), type).stream().filter(match).forEach(found::add);
			return !found.isEmpty();
		});
		// The first match in view-tree order is returned.
		return found.get(0);
	}
}
