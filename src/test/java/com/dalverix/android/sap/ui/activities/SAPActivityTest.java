/*
 * Tests the options menu that SAP activities share, and the alarm reset that the main screen does
 * on resume. Menus are built outside the real action bar with a RoboMenu, running create and then
 * prepare, so the visible titles can be compared per screen. The resume test sets an alarm and the
 * reload flag, then leaves the main screen for the log list and comes back. Starting from a fresh
 * app, no page needs a reload, so resuming clears both. waitingSplash is shared with
 * LogsActivityTest.
 */
package com.dalverix.android.sap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import com.dalverix.android.sap.AppHost;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.meta.InfoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SAPActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void optionsMenuShowsTheItemsEachScreenAsksForAndAboutOpensTheInfoDialog() {
		final AppHost host = new AppHost();
		SplashActivity splash = (SplashActivity) host.start();
		// The splash screen shows only logs and about.
		assertEquals(Arrays.asList(app.getString(R.string.menu_logs), app.getString(R.string.menu_about)), visibleMenuItems(splash));

		// Without a licence or configuration the splash screen moves on to the main screen; the
		// wait allows 10 seconds.
		assertTrue(host.waitFor(() -> host.step() instanceof MainActivity, 10000));
		MainActivity main = (MainActivity) host.step();
		assertEquals(Arrays.asList(app.getString(R.string.menu_queue), app.getString(R.string.menu_logs), app.getString(R.string.menu_settings),
				app.getString(R.string.menu_about)), visibleMenuItems(main));

		// The menu item whose click is expected to show the info dialog.
		shadowOf(main).clickMenuItem(-4);
		assertTrue(ShadowDialog.getLatestDialog() instanceof InfoDialog);

		shadowOf(main).clickMenuItem(-3);
		// The log list hides every item of the shared menu.
		assertEquals(new ArrayList<String>(), visibleMenuItems((LogsActivity) host.step()));
	}

	@Test
	public void resumingTheMainScreenCancelsTheAutoReloadAlarmWhenNoPageIsLeftToReload() {
		final AppHost host = new AppHost();
		host.start();
		assertTrue(host.waitFor(() -> host.step() instanceof MainActivity, 10000));
		MainActivity main = (MainActivity) host.step();
		PersistenceService ps = main.getPersistenceService();
		// The alarm is set to 30 and the reload flag raised, then saved, so the values exist
		// before the main screen resumes.
		ps.setAutoReloadPagesAlarmActive(30);
		ps.setDataServicesCheckReloadIntervalNeeded(true);
		ps.saveOptions();

		shadowOf(main).clickMenuItem(-3);
		// Finishing the log list brings the same main screen back, and it resumes.
		host.step().finish();
		assertSame(main, host.step());

		assertEquals(0, ps.getAutoReloadPagesAlarmActive());
		// With no page left to reload, the resume sets the alarm to 0 and clears the flag.
		assertFalse(ps.isDataServicesCheckReloadIntervalNeeded());
	}

	/**
	 * Starts the splash screen with a deep link whose confirmation dialog keeps it waiting.
	 */
	static SplashActivity waitingSplash(AppHost host, String query) {
		// The previous dialog is remembered so that only a new dialog, once shown, ends the wait.
		final Dialog previous = ShadowDialog.getLatestDialog();
		// The query string is added to the config deep link unchanged.
		SplashActivity splash = (SplashActivity) host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mobilityforsap://config?" + query)));
		assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing(), 10000));
		return splash;
	}

	private static List<String> visibleMenuItems(SAPActivity activity) {
		// The same menu object goes through create and prepare, so items hidden in prepare are
		// seen as hidden.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			// Only visible items are collected, in menu order.
			if (menu.getItem(i).isVisible()) {
				titles.add(menu.getItem(i).getTitle().toString());
			}
		}
		return titles;
	}
}
