package com.dalverix.android.sap.comm.communications;

import android.content.Context;

import com.dalverix.android.sap.comm.CommInterceptor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One HTTP exchange, described by its URL, headers, method and interceptors. The Context is passed
 * so that implementations can read app or device data while building the request.
 */
public interface Communication {

   String METHOD_GET = "GET";
   String METHOD_POST = "POST";
   String METHOD_PUT = "PUT";
   String METHOD_DELETE = "DELETE";

   String getURL(Context context);

   Hashtable<String, String> getHeaders(Context context);

   /**
    * Implementations return one of the METHOD_ constants declared above.
    */
   String getRequestMethod();

   Vector<CommInterceptor> getInterceptors();


   /**
    * Called to write any POST data which needs to be sent to the request.
    */
   void writePostData(Context context, OutputStream stream) throws IOException;

   /**
    * Does the actual connection handling.
    * @param connection the HTTP connection
    * @throws IOException if reading the response fails
    */
   void handleConnection(HttpURLConnection connection) throws IOException;

   /**
    * Handles possible exceptions of the communication.
    * @param e Exception to be handled
    */
   void handleException(Exception e);

   /**
    * Handles a redirect of the request.
    * @param location redirected location which is used for the next request
    * @param changeRequestToGET whether the following request has to be changed to GET
    */
   void handleRedirect(String location, boolean changeRequestToGET);
}
