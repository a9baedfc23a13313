/*
 * Tests the persistence service against its database in Robolectric. Each test starts the service
 * by binding to it as the activities do and waits for its background load to finish. setUp stores
 * one backend so the tests have a backend ID. The tests cover read-back after a restart, the
 * offline queue's add, mark, replace and delete, and how the page cache honours the time to live
 * and the maximum time in cache.
 */
package com.dalverix.android.sap.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.Looper;

import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackendImpl;
import com.dalverix.android.sap.materials.dataservices.DataServicePageImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.binder.LocalBinder;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class PersistenceServiceImplTest {

	/**
	 * One minute in milliseconds, matching the millisecond timestamps from
	 * System.currentTimeMillis.
	 */
	private static final long MINUTE = 60 * 1000L;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the lifecycle of the current service instance. It is destroyed in tearDown and
	 * replaced by restart.
	 */
	private ServiceController<PersistenceServiceImpl> controller;
	private PersistenceService persistenceService;
	private DataServiceBackend backend;

	@Before
	public void setUp() throws Exception {
		persistenceService = start();
		// The internal ID of this backend is the key that the queue and cache calls below use.
		backend = new DataServiceBackendImpl("http://127.0.0.1:8080/data", "http://127.0.0.1:8080/config", "Test backend", "basic");
		backend.setName("TEST");
		persistenceService.setDataServiceBackends(new Vector<DataServiceBackend>(Arrays.asList(backend)));
		// Saving writes the backend list, so a restarted service can read it back.
		persistenceService.saveDataServiceBackends();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/**
	 * Creates the service and binds to it as the activities do (bindService, LocalBinder), then
	 * waits until its background load of the database has finished.
	 */
	@SuppressWarnings("unchecked")
	private PersistenceService start() throws InterruptedException {
		// Builds the service without creating it, so the binder can be registered first.
		controller = Robolectric.buildService(PersistenceServiceImpl.class);
		Intent intent = new Intent(app, PersistenceServiceImpl.class);
		// Makes Robolectric's bindService deliver this instance's binder for the intent.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, PersistenceServiceImpl.class), controller.get().onBind(intent));
		// Creating the service starts its background load of the database.
		controller.create();
		final PersistenceService[] bound = new PersistenceService[1];
		app.bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The binder wraps the service instance itself, so the test calls it directly.
				bound[0] = ((LocalBinder<PersistenceService>) service).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection callback is posted to the main looper, so idling delivers it before
		// bound[0] is read.
		shadowOf(Looper.getMainLooper()).idle();

		final boolean[] initialized = new boolean[1];
		PersistenceServiceListenerHandler listener = new PersistenceServiceListenerHandler() {
			@Override
			public void initialized() {
				initialized[0] = true;
			}

			@Override
			public void optionsSaved() {
			}

			@Override
			public void translationsSaved() {
			}

			@Override
			public void licenseSaved() {
			}

			@Override
			public void workflowSaved() {
			}
		};
		// registerListener refuses once loading has finished
		initialized[0] = !bound[0].registerListener(listener);
		// Polls for up to about 5 seconds (500 times 10 ms). Each pass idles the main looper so a
		// callback posted by the background load can run.
		for (int i = 0; i < 500 && !initialized[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("persistence service not initialized", initialized[0]);
		return bound[0];
	}

	/**
	 * The new instance loads its state from the database, not from memory.
	 */
	private PersistenceService restart() throws InterruptedException {
		controller.destroy();
		return start();
	}

	@Test
	public void storedBackendAndOptionAreReadBackAfterARestart() throws Exception {
		persistenceService.setDefaultTimeToLive(5 * MINUTE);
		// Without this save the option would not outlive the restart.
		persistenceService.saveOptions();

		PersistenceService restarted = restart();

		DataServiceBackend loaded = restarted.getDataServiceBackendByInternalId(backend.getInternalId());
		assertNotNull(loaded);
		assertEquals("TEST", loaded.getName());
		assertEquals("http://127.0.0.1:8080/data", loaded.getDataUrl());
		// The restarted service reads back the 300000 ms time to live that was saved.
		assertEquals(5 * MINUTE, restarted.getDefaultTimeToLive());
	}

	@Test
	public void offlineQueueItemsAreStoredMarkedAndDeleted() {
		String backendId = backend.getInternalId();
		ParentPageData parent = new ParentPageData();
		parent.setPageName("PARENT");
		// q1 carries a page ID, a parent page and one page to reload.
		persistenceService.addDataServiceOfflineQueueCommunication("q1", backendId, "ORDERS", "42", null, null, parent, 4,
				"load orders", false, Arrays.asList("OVERVIEW"), null);
		// q2 has no page ID but has a title for the user.
		persistenceService.addDataServiceOfflineQueueCommunication("q2", backendId, "CUSTOMERS", null, null, null, null, 1,
				"new customer", false, null, "Customer Miller");

		// The queue groups its items by backend ID, and within a backend they come back in the
		// order they were added.
		HashMap<String, List<DataServiceOfflineQueueItem>> queue = persistenceService.getDataServiceOfflineQueue();
		List<DataServiceOfflineQueueItem> items = queue.get(backendId);
		assertEquals(2, items.size());
		assertEquals("q1", items.get(0).getOfflineId());
		assertEquals("ORDERS", items.get(0).getPageName());
		assertEquals("42", items.get(0).getPageId());
		assertEquals(4, items.get(0).getType());
		assertEquals("Customer Miller", items.get(1).getUserItemTitle());
		assertEquals(2, persistenceService.getDataServiceOfflineQueueItemCount());
		// The lookup matches on backend, page name and page ID, here those of q1.
		assertTrue(persistenceService.containsDataServiceOfflineQueueCommunication(backendId, "ORDERS", "42"));

		// q2 gets an error and q1 is marked finished, so the two flags can be told apart.
		persistenceService.setDataServiceOfflineQueueItemErrorMessage("q2", "timeout");
		persistenceService.setDataServiceOfflineQueueItemToFinished("q1");
		items = persistenceService.getDataServiceOfflineQueue().get(backendId);
		assertTrue(items.get(0).isSuccessfullyExecuted());
		assertFalse(items.get(1).isSuccessfullyExecuted());
		assertEquals("timeout", items.get(1).getErrorMessage());
		// The error message on q2 counts as an error item in the queue.
		assertTrue(persistenceService.isErrorItemInDataServiceOfflineQueue());

		// adding under the same id replaces the item, not finished any more
		persistenceService.addDataServiceOfflineQueueCommunication("q1", backendId, "ORDERS", "43", null, null, null, 2,
				"reload orders", false, null, null);
		items = persistenceService.getDataServiceOfflineQueue().get(backendId);
		assertEquals(2, items.size());
		// The item is found by ID, because the test does not rely on the order after a
		// replacement.
		DataServiceOfflineQueueItem replaced = "q1".equals(items.get(0).getOfflineId()) ? items.get(0) : items.get(1);
		assertEquals("43", replaced.getPageId());
		assertFalse(replaced.isSuccessfullyExecuted());

		persistenceService.deleteDataServiceOfflineQueueCommunication("q1");
		persistenceService.deleteDataServiceOfflineQueueCommunication("q2");
		// Once a backend's last item is gone, its key disappears from the map; no empty list is
		// left.
		assertNull(persistenceService.getDataServiceOfflineQueue().get(backendId));
		assertEquals(0, persistenceService.getDataServiceOfflineQueueItemCount());
		// Deleting q1 also removes its reload-page rows from their own table.
		assertEquals(0, countRows("offline_queue_communication_reload_pages"));
	}

	@Test
	public void cachedPageExpiresByTimeToLiveAndIsDeletedAfterMaximumTimeInCache() {
		String backendId = backend.getInternalId();
		persistenceService.setDefaultTimeToLive(5 * MINUTE);
		persistenceService.setMaximumTimeInCache(60 * MINUTE);
		// Ages in minutes: FRESH 1, STALE 10 and OLD 120, set against a 5-minute time to live and
		// a 60-minute maximum.
		cachePage(backendId, "FRESH", System.currentTimeMillis() - MINUTE);
		cachePage(backendId, "STALE", System.currentTimeMillis() - 10 * MINUTE);
		cachePage(backendId, "OLD", System.currentTimeMillis() - 2 * 60 * MINUTE);

		// With the fifth argument true, the time to live is applied. FRESH, at 1 minute, is within
		// it.
		assertNotNull(persistenceService.getDataServicePageFromCache(backendId, "FRESH", null, null, true, false));
		// older than the time to live: not served, but kept within the maximum time in cache
		assertNull(persistenceService.getDataServicePageFromCache(backendId, "STALE", null, null, true, false));
		// With the fifth argument false, STALE is served although it is older than the time to
		// live.
		assertNotNull(persistenceService.getDataServicePageFromCache(backendId, "STALE", null, null, false, false));
		// older than the maximum time in cache: removed
		assertNull(persistenceService.getDataServicePageFromCache(backendId, "OLD", null, null, false, false));
		// OLD stays absent on a second lookup with other flags.
		assertNull(persistenceService.getDataServicePageFromCache(backendId, "OLD", null, null, true, true));
	}

	private void cachePage(String backendId, String pageName, long timestamp) {
		DataServicePage page = new DataServicePageImpl();
		page.setPagename(pageName);
		// The cache judges age by this page timestamp, which is how the test backdates the
		// entries.
		page.setTimestamp(timestamp);
		persistenceService.addDataServicePageToCache(backendId, pageName, null, null, page,
				new Hashtable<String, DataServiceLineProfile>());
	}

	private int countRows(String table) {
		// Opens the database through its helper so rows can be counted apart from the service's
		// own API.
		SQLiteDatabase db = new DatabaseOpenHelper(app).getReadableDatabase();
		Cursor cursor = db.query(table, null, null, null, null, null, null);
		try {
			return cursor.getCount();
		} finally {
			// The cursor is closed even if counting throws.
			cursor.close();
		}
	}
}
