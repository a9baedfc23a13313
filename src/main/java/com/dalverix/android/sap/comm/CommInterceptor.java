package com.dalverix.android.sap.comm;

import java.net.HttpURLConnection;

/**
 * Intercepts the requests and responses of a communication.
 */
public interface CommInterceptor {

   /**
    * This method is called when a HTTP connection is ready for configuring it, e.g. to add additional headers to the
    * request.
    * @param connection The HTTP connection which is ready to send the request.
    */
   void connectionReadyForSetup(HttpURLConnection connection);

   /**
    * This method is called when the HTTP response has been received.
    * @param connection The HTTP connection with the received response.
    */
   void responseReceived(HttpURLConnection connection);
}
