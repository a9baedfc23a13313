package com.dalverix.android.sap.jobs;

import static org.junit.Assert.assertTrue;

import com.dalverix.android.sap.StandInApp;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.ui.meta.IconDisplay;
import com.dalverix.android.sap.ui.meta.ObjectListBoxLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

	private StandInApp app;

	@Before
	public void setUp() throws Exception {
		app = new StandInApp();
		app.license();
		app.configUrl();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void scratch() {
		MainActivity main = app.startToMain("demo", "demo");
		StandInApp.views(main.getWindow().getDecorView(), IconDisplay.class).get(0).performClick();
		assertTrue(app.host().waitFor(() -> StandInApp.texts(main).contains("Search") && StandInApp.texts(main).contains("Customers"), 10000));
		for (ObjectListBoxLayout b : StandInApp.views(main.getWindow().getDecorView(), ObjectListBoxLayout.class))
			System.out.println("BOX " + b.getTitle() + " open=" + b.isOpen());
		main.onBackPressed();
		app.host().step();
		StandInApp.views(main.getWindow().getDecorView(), IconDisplay.class).get(1).performClick();
		app.host().waitFor(() -> StandInApp.texts(main).contains("Send"), 5000);
		System.out.println("TEXTS " + StandInApp.texts(main));
		for (ObjectListBoxLayout b : StandInApp.views(main.getWindow().getDecorView(), ObjectListBoxLayout.class))
			System.out.println("BOX " + b.getTitle() + " open=" + b.isOpen());
		System.out.println("VIEWS " + StandInApp.views(main.getWindow().getDecorView(), android.view.View.class).size());
	}
}
