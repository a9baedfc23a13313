/*
 * Concrete wrapper whose inner response is a new __lmob__dataServiceResponse, created once for
 * each wrapper instance.
 */
package de.drarivel.sap.comm.ws.wrapper;

import org.ksoap2.serialization.KvmSerializable;

import dorlaria.__lmob__dataServiceResponse;

public class ZMobileSolutionServiceResponseWrapper extends ComplexResponseWrapper {

	protected KvmSerializable newResponse() {
		return new __lmob__dataServiceResponse();
	}

}
