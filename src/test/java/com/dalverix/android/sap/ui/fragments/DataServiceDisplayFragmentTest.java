package com.dalverix.android.sap.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverix.android.sap.AppHost;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.meta.DataServiceLineView;
import com.dalverix.android.sap.ui.meta.ObjectListBoxLayout;
import com.dalverix.standin.SapBackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages of the SAP backend stand-in loaded by the MainActivity through the data service.
 */
@RunWith(RobolectricTestRunner.class)
public class DataServiceDisplayFragmentTest {

	private SapBackendStandIn standIn;
	private AppHost host;
	private String backendId;

	@Before
	public void setUp() throws Exception {
		standIn = new SapBackendStandIn(new File("stubs/standin-data"), 0);
		host = new AppHost();
		backendId = StandInMain.loadLicensedConfig(host, standIn);
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void pageResponseShowsItsBoxTitlesAndLineTexts() {
		MainActivity main = StandInMain.launch(host, backendId, "PAGE_SEARCH");

		ObjectListBoxLayout results = waitForBox(main, "PAGE_SEARCH", "Customers");
		assertEquals(Arrays.asList("Miller Trading Ltd", "Hamburg", "Northwind Parts", "Bremen", "Miller & Sons Tools", "Munich"),
				lineTexts(results));
		assertTrue(results.isOpen());
		assertEquals("Customers", StandInMain.views(results, TextView.class).get(0).getText().toString());
	}

	@Test
	public void lineLinkOpensTheLinkedPageInANewFragment() {
		MainActivity main = StandInMain.launch(host, backendId, "PAGE_SEARCH");
		ObjectListBoxLayout results = waitForBox(main, "PAGE_SEARCH", "Customers");
		DataServiceDisplayFragment searchPage = (DataServiceDisplayFragment) StandInMain.shownFragment(main);

		line(results, "Northwind Parts").performClick();

		ObjectListBoxLayout customer = waitForBox(main, "PAGE_CUSTOMER", "Customer");
		assertEquals("1002", ((DataServiceDisplayFragment) StandInMain.shownFragment(main)).getPageId());
		assertEquals(Arrays.asList("Northwind Parts", "Am Wall 12, 28195 Bremen"), lineTexts(customer));

		// back shows the search page again
		main.onBackPressed();
		host.step();
		assertSame(searchPage, StandInMain.shownFragment(main));
	}

	@Test
	public void buttonWithoutLinkPageLoadsThePageAgainInPlaceWithItsInputs() {
		MainActivity main = StandInMain.launch(host, backendId, "PAGE_SEARCH");
		ObjectListBoxLayout search = waitForBox(main, "PAGE_SEARCH", "Search");
		DataServiceDisplayFragment page = (DataServiceDisplayFragment) StandInMain.shownFragment(main);

		StandInMain.views(search.getAdditionalInputsLinearLayout(), EditText.class).get(0).setText("north");
		button(search, "Search").performClick();

		assertTrue(host.waitFor(() -> lineTexts(box(page, "Customers")).size() == 2, 10000));
		assertEquals(Arrays.asList("Northwind Parts", "Bremen"), lineTexts(box(page, "Customers")));
		assertSame(page, StandInMain.shownFragment(main));
		assertTrue(page.hasPageCallInputs());
	}

	@Test
	public void pageThatCannotBeLoadedShowsTheFailure() {
		standIn.stop();
		MainActivity main = StandInMain.launch(host, backendId, "PAGE_SEARCH");
		final String failed = main.getString(R.string.crm_load_data_failed);

		assertTrue(host.waitFor(() -> StandInMain.shownFragment(main) instanceof DataServiceDisplayFragment
				&& texts(StandInMain.shownFragment(main).getView()).contains(failed), 10000));
	}

	private ObjectListBoxLayout waitForBox(final MainActivity main, final String pageName, final String title) {
		assertTrue(host.waitFor(() -> StandInMain.shownFragment(main) instanceof DataServiceDisplayFragment
				&& pageName.equals(((DataServiceDisplayFragment) StandInMain.shownFragment(main)).getPageName())
				&& box((DataServiceDisplayFragment) StandInMain.shownFragment(main), title) != null, 10000));
		return box((DataServiceDisplayFragment) StandInMain.shownFragment(main), title);
	}

	private static ObjectListBoxLayout box(DataServiceDisplayFragment page, String title) {
		if (page.getView() != null) {
			for (ObjectListBoxLayout box : StandInMain.views(page.getView(), ObjectListBoxLayout.class)) {
				if (title.equals(box.getTitle())) {
					return box;
				}
			}
		}
		return null;
	}

	private static List<String> lineTexts(ObjectListBoxLayout box) {
		List<String> texts = new ArrayList<String>();
		for (DataServiceLineView line : box.getLineViews()) {
			texts.add(line.getElement().getText());
		}
		return texts;
	}

	private static DataServiceLineView line(ObjectListBoxLayout box, String text) {
		for (DataServiceLineView line : box.getLineViews()) {
			if (text.equals(line.getElement().getText())) {
				return line;
			}
		}
		throw new AssertionError("no line " + text);
	}

	private static Button button(ObjectListBoxLayout box, String label) {
		for (Button button : StandInMain.views(box.getAdditionalInputsLinearLayout(), Button.class)) {
			if (label.equals(button.getText().toString())) {
				return button;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private static List<String> texts(android.view.View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : StandInMain.views(root, TextView.class)) {
			texts.add(view.getText().toString());
		}
		return texts;
	}
}
