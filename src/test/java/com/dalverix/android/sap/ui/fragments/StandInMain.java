package com.dalverix.android.sap.ui.fragments;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalverix.android.sap.AppHost;
import com.dalverix.android.sap.StandInApp;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.comm.handler.LoadConfigHandler;
import com.dalverix.android.sap.comm.handler.LoadDataServicesConfigCallback;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;
import com.dalverix.android.sap.services.impl.CommunicationServiceImpl;
import com.dalverix.android.sap.services.impl.PersistenceServiceImpl;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.standin.SapBackendStandIn;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Test setup shared by the fragment tests: the licensed state, the stand-in's ConfigXML and its
 * data service configs loaded through the app's communication service, and the MainActivity.
 */
final class StandInMain {

	private StandInMain() {
	}

	/**
	 * @return the internal id of the stand-in's first backend, with the stand-in's user as its
	 *         credentials
	 */
	static String loadLicensedConfig(AppHost host, SapBackendStandIn standIn) {
		final PersistenceServiceImpl ps = host.getService(PersistenceServiceImpl.class);
		final boolean[] done = new boolean[3];
		done[0] = !ps.registerListener(new PersistenceServiceListenerHandler() {
			@Override
			public void initialized() {
				done[0] = true;
			}

			@Override
			public void translationsSaved() {
			}

			@Override
			public void optionsSaved() {
			}

			@Override
			public void licenseSaved() {
			}

			@Override
			public void workflowSaved() {
			}
		});
		assertTrue(host.waitFor(() -> done[0], 10000));

		// the licensed state of these tests: a valid license with the data services module
		ps.setLicenseState(1);
		ps.setAllowedModules(new Vector<String>(Arrays.asList("single backend")));

		CommunicationServiceImpl comm = host.getService(CommunicationServiceImpl.class);
		comm.loadConfig(new LoadConfigHandler() {
			@Override
			public void loadConfigFinished() {
				done[1] = true;
			}

			@Override
			public void loadConfigFailed(int reason) {
				fail("ConfigXML not loaded: " + reason);
			}

			@Override
			public void loadConfigAuthNeeded() {
				fail("ConfigXML asks for a login");
			}

			@Override
			public void loadConfigProxyAuthNeeded() {
				fail("ConfigXML asks for a proxy login");
			}
		}, standIn.getUrl() + "/config.xml");
		assertTrue(host.waitFor(() -> done[1], 10000));

		String backendId = ps.getDataServiceBackends().elementAt(0).getInternalId();
		ps.setCredentials(backendId, "demo", "demo");
		comm.loadDataServicesConfigs(new LoadDataServicesConfigCallback() {
			@Override
			public void loadDataServicesConfigFinished() {
				done[2] = true;
			}

			@Override
			public void loadDataServicesConfigAuthNeeded(String backend) {
				fail("config_service asks for a login: " + backend);
			}
		}, null, false, false);
		assertTrue(host.waitFor(() -> done[2], 10000));
		return backendId;
	}

	/**
	 * Starts the MainActivity, opening the page as a link into the app does if pageName is set.
	 */
	static MainActivity launch(AppHost host, String backendId, String pageName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (pageName != null) {
			intent.putExtra(MainActivity.PARAM_BACKEND_ID, backendId);
			intent.putExtra(MainActivity.PARAM_PAGE_NAME, pageName);
		}
		MainActivity main = (MainActivity) host.launch(intent);
		host.step();
		return main;
	}

	static Fragment shownFragment(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.mainOnePaneFragmentContainer);
	}

	static <T extends View> List<T> views(View root, Class<T> type) {
		return StandInApp.views(root, type);
	}
}
