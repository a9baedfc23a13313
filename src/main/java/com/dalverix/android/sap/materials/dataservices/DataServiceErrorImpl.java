/*
 * Holds one error: a message, an optional type string, and a details object of type
 * __lmob__bapirettab, with setters to replace each one.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.DataServiceError;

import dorlaria.__lmob__bapirettab;

/**
 * Business-Logik für ein Error Line Item.
 */
public class DataServiceErrorImpl implements DataServiceError {

	private String								errorMessage;

	private String								errorType;

	private __lmob__bapirettab						errorDetails;

	/**
	 * Only message and details are set here; the type stays null until setErrorType is called.
	 */
	public DataServiceErrorImpl(String errorMessage, __lmob__bapirettab errorDetails) {
		this.errorMessage = errorMessage;
		this.errorDetails = errorDetails;
	}

	public String getErrorMessage() {
		return errorMessage;
	}


	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}


	public __lmob__bapirettab getErrorDetails() {
		return errorDetails;
	}


	public void setErrorDetails(__lmob__bapirettab errorDetails) {
		this.errorDetails = errorDetails;
	}


	public String getErrorType() {
		return errorType;
	}

	public void setErrorType(String type) {
		this.errorType = type;
	}
}
