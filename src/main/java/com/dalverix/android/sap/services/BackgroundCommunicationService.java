package com.dalverix.android.sap.services;

import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;

import java.util.List;

public interface BackgroundCommunicationService {

	String ACTION_RELOAD_PAGES = "com.dalverix.android.sap.action_reload_pages";

	String ACTION_CHECK_QUEUE = "com.dalverix.android.sap.action_check_queue";

	String EXTRA_CONNECTIVITY_REGAINED = "com.dalverix.android.sap.extra_connectivity_regained";

	String ACTION_QUEUE_UPDATED = "com.dalverix.android.sap.queue_updated";

	/**
	 * Add a data services data request to the queue.
	 */
	void addLoadDataServicesDataRequest(final int requestType, final String backendInternalId, final String username, final String rawLink,
										final OutgoingInputs dsInputs, final String fromPage, final ParentPageData parentPageData, final String preRequestAction,
										final boolean ignoreCache, final List<String> dataToIgnore, final String tag);

	/**
	 * @return true, if there is a user initiated load in the queue
	 */
	boolean isValidUserCommunicationInQueue();

}
