/*
 * Integer message type codes 1 to 3 for communication, web service and cache requests.
 */
package com.dalverix.android.sap.materials;

public final class MessageType {

	private MessageType() { }
	
	public static final int COMMUNICATION = 1;
	public static final int WEBSERVICE = 2;
	public static final int CACHE_REQUEST = 3;
}
