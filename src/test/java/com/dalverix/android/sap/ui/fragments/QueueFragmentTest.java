package com.dalverix.android.sap.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dalverix.android.sap.AppHost;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.services.impl.BackgroundCommunicationServiceImpl;
import com.dalverix.android.sap.services.impl.PersistenceServiceImpl;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.standin.SapBackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class QueueFragmentTest {

	private SapBackendStandIn standIn;

	@Before
	public void setUp() throws Exception {
		standIn = new SapBackendStandIn(new File("stubs/standin-data"), 0);
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void queueListsAQueuedRequestAndDeletesIt() {
		AppHost host = new AppHost();
		String backendId = StandInMain.loadLicensedConfig(host, standIn);
		// a request queued for sending in the background
		host.getService(BackgroundCommunicationServiceImpl.class).addLoadDataServicesDataRequest(1, backendId, "PAGE_VISIT_SENT", null, null,
				DataServiceUtils.createPageGUID(), null, "Visit report", false, null, "Send");
		MainActivity main = StandInMain.launch(host, backendId, null);

		shadowOf(main).clickMenuItem(R.id.menu_queue);
		host.step();

		QueueFragment queue = (QueueFragment) StandInMain.shownFragment(main);
		ListView list = StandInMain.views(queue.getView(), ListView.class).get(0);
		assertEquals(2, list.getAdapter().getCount());
		DataServiceOfflineQueueItem item = (DataServiceOfflineQueueItem) list.getAdapter().getItem(1);
		assertEquals("Visit report", item.getDescription());
		assertEquals("Visit report", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.itemName)).getText().toString());

		list.performItemClick(null, 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, 1, 1);
		host.step();

		assertEquals(0, host.getService(PersistenceServiceImpl.class).getDataServiceOfflineQueueItemCount());
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(1).toString().contains(main.getString(R.string.queue_empty)));
	}
}
