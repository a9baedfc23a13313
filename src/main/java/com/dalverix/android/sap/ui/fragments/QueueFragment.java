package com.dalverix.android.sap.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.services.BackgroundCommunicationService;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.impl.BackgroundCommunicationServiceImpl;
import com.dalverix.android.sap.ui.adapters.DataServiceOfflineQueueAdapter;
import com.dalverix.sap.shared.materials.themes.SapStyle;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the requests of the offline queue per backend. A tap on a request offers to send the queue
 * again or to delete the request.
 */
public class QueueFragment extends SapFragment {

	private PersistenceService persistenceService;
	private Context context;
	private DataServiceOfflineQueueAdapter adapter;

	private DataServiceDisplayFragment.DataServiceDisplayController callback;

	public QueueFragment(PersistenceService persistenceService, Context context) {
		this.persistenceService = persistenceService;
		this.context = context;

		SapStyle style = persistenceService.getStyle("page");
		SapStyle styleTitlebar = persistenceService.getStyle("boxtitlebar");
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
			throw new ClassCastException(activity.toString() + " must implement DataServiceDisplayController");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(inflater.getContext());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// headers and the empty message offer nothing
				Object item = adapter.getItem(position);
				if (item instanceof DataServiceOfflineQueueItem) {
					showItemDialog((DataServiceOfflineQueueItem) item);
				}
			}
		});
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();

		callback.onTitleChanged(getString(R.string.queue_title));
		callback.onDisplayHomeAsUpEnabledChanged(!callback.isTablet());

		// the queue may have changed while another screen was shown
		updateAdapterData();
	}

	/**
	 * Reads the queue again from the persistence service and shows it.
	 */
	public void updateAdapterData() {
		adapter.update(getQueue(), persistenceService.getDataServiceBackends());
	}

	private HashMap<String, List<DataServiceOfflineQueueItem>> getQueue() {
		HashMap<String, List<DataServiceOfflineQueueItem>> queue = persistenceService.getDataServiceOfflineQueue();
		// null means the queue could not be read; it is shown as empty then
		return queue != null ? queue : new HashMap<String, List<DataServiceOfflineQueueItem>>();
	}

	private void showItemDialog(final DataServiceOfflineQueueItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(!TextUtils.isEmpty(item.getDescription()) ? item.getDescription() : item.getPageName());
		builder.setItems(new String[] { getString(R.string.queue_resend), getString(R.string.queue_delete) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// the background service works through the whole queue
							Intent checkQueueIntent = new Intent(BackgroundCommunicationService.ACTION_CHECK_QUEUE, null, context,
									BackgroundCommunicationServiceImpl.class);
							context.startService(checkQueueIntent);
						} else {
							persistenceService.deleteDataServiceOfflineQueueCommunication(item.getOfflineId());
							// the activity updates this list and the queue badge on this broadcast
							LocalBroadcastManager.getInstance(context).sendBroadcast(
									new Intent(BackgroundCommunicationService.ACTION_QUEUE_UPDATED));
						}
					}
				});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

}
