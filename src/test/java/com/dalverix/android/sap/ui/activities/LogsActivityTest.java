/*
 * Tests that the log list can be reached from the menu and that tapping an entry opens its
 * details. A deep link keeps the splash screen waiting on its confirmation dialog, so the menu can
 * be used there. A logged warning must then appear as one of the LogEntryView rows. Clicking rows
 * until Logger's temporary entry carries that message proves the row hands its entry to the detail
 * screen.
 */
package com.dalverix.android.sap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.dalverix.android.sap.AppHost;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.LogEntry;
import com.dalverix.android.sap.ui.meta.LogEntryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogsActivityTest {

	@Test
	public void logsMenuItemOpensTheListWhoseEntryOpensItsDetails() {
		AppHost host = new AppHost();
		// The customer ID confirmation dialog holds the splash screen on screen.
		SplashActivity splash = SAPActivityTest.waitingSplash(host, "customerid=4711");
		Logger.w("LogsActivityTest", "entry for the log list");

		// The menu item that opens the log list, as the cast on the next line requires.
		shadowOf(splash).clickMenuItem(-3);
		LogsActivity logs = (LogsActivity) host.step();

		List<LogEntryView> rows = new ArrayList<LogEntryView>();
		collectRows(logs.getWindow().getDecorView(), rows);
		LogEntry shown = null;
		for (LogEntryView row : rows) {
			// A click records the row's entry as Logger's temporary entry and opens the detail
			// screen. The loop stops at the row holding the warning logged above.
			row.performClick();
			if ("entry for the log list".equals(Logger.getTempLogEntry().getMessage())) {
				shown = Logger.getTempLogEntry();
				break;
			}
		}
		assertEquals("LogsActivityTest", shown.getTag());
		assertTrue(host.step() instanceof LogEntryActivity);
	}

	/**
	 * Walks the view tree depth first and collects every LogEntryView in layout order.
	 */
	private static void collectRows(View view, List<LogEntryView> rows) {
		if (view instanceof LogEntryView) {
			rows.add((LogEntryView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectRows(((ViewGroup) view).getChildAt(i), rows);
			}
		}
	}
}
