package com.dalverix.sap.shared.materials.dataservices;

import dorlaria.__lmob__bapirettab;

/**
 * Error, warning or info returned by a backend, with its type as a single letter.
 */
public interface DataServiceError {

    public final static String ERROR_TYPE_ERROR = "E";

    public final static String ERROR_TYPE_INFO = "I";

    public final static String ERROR_TYPE_WARNING = "W";

    /**
     * Detail records in the generated SOAP table type.
     */
    public __lmob__bapirettab getErrorDetails();

    public String getErrorMessage();

    public String getErrorType();

    public void setErrorDetails(__lmob__bapirettab errorDetails);

    public void setErrorMessage(String errorMessage);

    public void setErrorType(String errorType);

}
