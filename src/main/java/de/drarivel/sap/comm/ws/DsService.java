/*
 * Declares the calls made to the data web service and the config web service. getData sends a
 * typed input table, with a String version, a compress flag and a progress callback, and returns a
 * parsed data response. getConfig sends a raw XML request buffer with an int version. Both can
 * fail with IOException or XmlPullParserException.
 */
package de.drarivel.sap.comm.ws;

import com.dalverix.sap.shared.materials.SapBackendAuth;

import de.drarivel.sap.comm.ws.callback.BytesLoadedCallback;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import dorlaria.__lmob__configServiceResponse;
import dorlaria.__lmob__dataServiceResponse;
import dorlaria.__lmob__ttInput;

/**
 * Provides access to Data Services & Config Service.
 */
public interface DsService {

	/**
	 * Two int selectors, 0 and 1, for the data and config services; nothing in this interface
	 * reads them itself.
	 */
	public static final int DATA_SERVICES_DATA_WS = 0;
	public static final int DATA_SERVICES_CONFIG_WS = 1;

	public abstract __lmob__dataServiceResponse getData(String endpoint, SapBackendAuth sapBackendAuth, String serviceName, String dataWebServiceVersion, __lmob__ttInput requestData, boolean compress, BytesLoadedCallback bytesLoadedCallback, String deviceId, String language) throws IOException, XmlPullParserException;
	public abstract __lmob__configServiceResponse getConfig(String endpoint, SapBackendAuth sapBackendAuth, String serviceName, int dataWebServiceVersion, StringBuffer xmlRequest, String deviceId) throws IOException, XmlPullParserException;
	public abstract void disconnect();

}
