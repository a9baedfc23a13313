/*
 * Contract for running a request on a DsService and for canceling it.
 */
package com.dalverix.android.sap.comm.communications;

import de.drarivel.sap.comm.ws.DsService;

public interface WebServiceCommunication {
	public void doWebServiceRequest(DsService service);

	public void setCanceled();
}
