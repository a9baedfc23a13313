/*
 * Callback with one method that is given an int delta on each notification.
 */
package de.drarivel.sap.comm.ws.callback;

public interface BytesLoadedCallback {

	void bytesLoaded(int delta);
	
}
