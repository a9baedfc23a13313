package com.dalverix.android.sap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.StandInApp;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.DateTimePickerDialog;
import com.dalverix.android.sap.ui.meta.IconDisplay;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 12-16 of issue 10: the special inputs of the stand-in's visit report page, filled as a user fills them and sent
 * with its Send button; the page the stand-in answers with shows each value as sent.
 */
@RunWith(RobolectricTestRunner.class)
public class InputJobsTest {

	private StandInApp app;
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
	public void datePickedInThePickerDialogIsShownAndSentInTheInputsDateFormat() {
		View page = openVisitReport();
		DateInputView date = StandInApp.views(page, DateInputView.class).get(0);
		assertEquals("--.--.----", date.getText().toString());

		date.performClick();
		app.host().step();
		Dialog dialog = StandInApp.shownDialog();
		assertTrue(dialog instanceof DateTimePickerDialog);
		StandInApp.views(dialog.getWindow().getDecorView(), DatePicker.class).get(0).updateDate(2026, 2, 14);
		dialog.findViewById(R.id.date_input_dialog_button_set).performClick();

		assertEquals("14.03.2026", date.getText().toString());
		assertTrue(send(page).contains("Date: 2026-03-14"));
	}

	/** Opens the main screen's "Visit report" tab; returns the view of its page once its inputs show. */
	private View openVisitReport() {
		for (IconDisplay icon : StandInApp.views(main.getWindow().getDecorView(), IconDisplay.class)) {
			if ("Visit report".equals(icon.getSection().getLabel()))
				icon.performClick();
		}
		assertTrue(app.host().waitFor(() -> shownPage("PAGE_VISIT") != null
				&& !StandInApp.views(shownPage("PAGE_VISIT"), DateInputView.class).isEmpty(), StandInApp.TIMEOUT));
		return shownPage("PAGE_VISIT");
	}

	/** Presses the page's Send button; returns the texts of the page the stand-in answers with. */
	private List<String> send(View page) {
		for (Button button : StandInApp.views(page, Button.class)) {
			if ("Send".equals(button.getText().toString()))
				button.performClick();
		}
		assertTrue(app.host().waitFor(() -> shownPage("PAGE_VISIT_SENT") != null
				&& StandInApp.texts(shownPage("PAGE_VISIT_SENT")).contains("Visit report sent"), StandInApp.TIMEOUT));
		return StandInApp.texts(shownPage("PAGE_VISIT_SENT"));
	}

	/** The view of the shown page of that name, or null. */
	private View shownPage(String pageName) {
		for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DataServiceDisplayFragment && fragment.isResumed()
					&& pageName.equals(((DataServiceDisplayFragment) fragment).getPageName()))
				return fragment.getView();
		}
		return null;
	}
}
