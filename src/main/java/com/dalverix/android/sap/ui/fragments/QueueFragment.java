/*
 * Shows the offline queue of data service requests, grouped by a string key, in a plain ListView.
 * The adapter is built once in the constructor from the queue, the backends, an empty-queue text
 * and colors from the "boxtitlebar" and "page" styles. onAttach stores the activity as a
 * controller, and onResume uses it to set the title, the up button and the action buttons before
 * reading the queue again. onAttach must therefore run before onResume.
 */
package com.dalverix.android.sap.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.adapters.DataServiceOfflineQueueAdapter;
import com.dalverix.sap.shared.materials.themes.SapStyle;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the requests of the offline queue per backend.
 */
public class QueueFragment extends SapFragment {

	private PersistenceService persistenceService;
	private DataServiceOfflineQueueAdapter adapter;

	/**
	 * Null until onAttach runs, so onResume depends on the fragment being attached first.
	 */
	private DataServiceDisplayFragment.DataServiceDisplayController callback;

	public QueueFragment(PersistenceService persistenceService, Context context) {
		this.persistenceService = persistenceService;

		SapStyle style = persistenceService.getStyle("page");
		SapStyle styleTitlebar = persistenceService.getStyle("boxtitlebar");
		// The empty text comes from the passed context because the fragment is not attached yet
		// while it is constructed. The colors follow in this order: title bar text and background,
		// then page text, background and focus.
		adapter = new DataServiceOfflineQueueAdapter(getQueue(), persistenceService.getDataServiceBackends(),
				context.getString(R.string.queue_empty), persistenceService.getFontSize(),
				persistenceService.getColor(styleTitlebar.getTextColor()).getValue(),
				persistenceService.getColor(styleTitlebar.getBackgroundColor()).getValue(),
				persistenceService.getColor(style.getTextColor()).getValue(), persistenceService.getColor(style.getBackgroundColor()).getValue(),
				persistenceService.getColor(style.getFocusColor()).getValue());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			callback = (DataServiceDisplayFragment.DataServiceDisplayController) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the activity, so the failure shows which host lacks
			// the interface.
			throw new ClassCastException(activity.toString() + " must implement DataServiceDisplayController");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(inflater.getContext());
		// Each new ListView reuses the single adapter built in the constructor, so its data
		// survives view recreation.
		list.setAdapter(adapter);
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();

		callback.onTitleChanged(getString(R.string.queue_title));
		// The up arrow is shown on phones only.
		callback.onDisplayHomeAsUpEnabledChanged(!callback.isTablet());
		// the menu shown with the queue offers no queue item
		callback.onUpdateActionButtons();

		// the queue may have changed while another screen was shown
		updateAdapterData();
	}

	/**
	 * Reads the queue again from the persistence service and shows it.
	 */
	public void updateAdapterData() {
		// The backends are passed again as well, since they can change together with the queue.
		adapter.update(getQueue(), persistenceService.getDataServiceBackends());
	}

	private HashMap<String, List<DataServiceOfflineQueueItem>> getQueue() {
		HashMap<String, List<DataServiceOfflineQueueItem>> queue = persistenceService.getDataServiceOfflineQueue();
		// null means the queue could not be read; it is shown as empty then
		return queue != null ? queue : new HashMap<String, List<DataServiceOfflineQueueItem>>();
	}

}
