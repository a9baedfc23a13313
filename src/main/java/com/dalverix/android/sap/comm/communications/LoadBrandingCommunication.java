/*
 * Fetches branding XML with a conditional GET and passes the body to XMLBrandingHandler through a
 * SAX parser, reporting the outcome to LoadBrandingHandler. The request carries an
 * If-Modified-Since header built from the time of the last fetch, plus a DeviceID header when one
 * is known. A 304 reply reports success without parsing, and a 407 reply reports that proxy
 * authentication is needed. Any other reply is read and parsed; read failures are reported as -2
 * and parse failures as -3. A redirect replaces the stored URL, so getURL then returns the new
 * location.
 */
package com.dalverix.android.sap.comm.communications;

import android.content.Context;

import com.dalverix.android.sap.comm.CommInterceptor;
import com.dalverix.android.sap.comm.handler.LoadBrandingHandler;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.MaterialFactoryImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.sap.shared.materials.MaterialFactory;
import com.dalverix.sap.shared.options.xmlhandler.XMLBrandingHandler;
import com.dalverix.sap.shared.options.xmlhandler.XMLBrandingHandlerCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LoadBrandingCommunication implements Communication {

   private static final String LOG_TAG = "LoadBrandingComm";

   // DateFormat for If-Modified-Since HTTP Header
   private static final SimpleDateFormat SDF = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

   private String brandingUrl;
   /**
    * Passed to new Date, so it is read as milliseconds since the epoch; 0 formats as the epoch
    * instant.
    */
   private long lastBrandingUrlTime;
   private PersistenceService persistenceService;
   private LoadBrandingHandler handler;

   public LoadBrandingCommunication(String brandingUrl, long lastBrandingUrlTime, PersistenceService persistenceService, LoadBrandingHandler handler) {
      this.brandingUrl = brandingUrl;
      this.lastBrandingUrlTime = lastBrandingUrlTime;
      this.persistenceService = persistenceService;
      this.handler = handler;
   }

   @Override
   public String getURL(Context context) {
      return brandingUrl;
   }

   @Override
   public Hashtable<String, String> getHeaders(Context context) {
      Hashtable<String, String> headers = new Hashtable<>();

      // The US locale keeps day and month names in English, as the HTTP date format expects.
      String lastDateBranding = SDF.format(new Date(lastBrandingUrlTime));
      headers.put("If-Modified-Since", lastDateBranding);

      // The DeviceID header is added only when an ID is available, because Hashtable rejects null
      // values.
      String deviceID = SAPActivity.getDeviceID(context);
      if (deviceID != null) {
         headers.put("DeviceID", deviceID);
      }

      return headers;
   }

   @Override
   public String getRequestMethod() {
      return METHOD_GET;
   }

   @Override
   public Vector<CommInterceptor> getInterceptors() {
      // A new empty vector is returned on each call, so no interceptor ever sees this request.
      return new Vector<>();
   }

   /**
    * The request is always a GET, so there is no body to write.
    */
   @Override
   public void writePostData(Context context, OutputStream stream) throws IOException {
      // do nothing
   }

   @Override
   public void handleConnection(HttpURLConnection connection) throws IOException {
      // getResponseCode sends the request if it has not been sent yet and blocks until the status
      // line arrives.
      final int responseCode = connection.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
         Logger.d(LOG_TAG, "no changes in branding");
         // On 304 nothing is parsed, so branding stored earlier is left as it is, and the load
         // still counts as finished.
         handler.sendLoadBrandingFinished();
      }
      else if (responseCode == HttpURLConnection.HTTP_PROXY_AUTH) {
         Logger.w(LOG_TAG, "proxy authentication missing.");
         // No body is read on 407, and neither the finished nor the failed callback is sent.
         handler.sendLoadBrandingProxyAuthNeeded();
      }
      else {
         // Every other status ends up here, including errors; for statuses of 400 and above
         // getInputStream throws IOException, which is reported as -2 below.
         BufferedReader reader = null;
         try {
            // get content and parse it
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
               // readLine strips line endings, so each line gets '\n' back before the whole text
               // goes to the parser.
               final char newline = '\n';
               sb.append(line + newline);
            }

            final MaterialFactory materialFactory = new MaterialFactoryImpl();
            // Sends parser log output to Logger under this class's tag; the string passed as tag
            // is logged as the message.
            XMLBrandingHandlerCallback callback = new XMLBrandingHandlerCallback() {

               @Override
               public void logWarn(String tag, Throwable e) {
                  Logger.w(LOG_TAG, tag, e);
               }

               @Override
               public void logWarn(String tag) {
                  Logger.w(LOG_TAG, tag);
               }

               @Override
               public void logInfo(String tag) {
                  Logger.i(LOG_TAG, tag);
               }

               @Override
               public void logError(String tag, Throwable e) {
                  Logger.e(LOG_TAG, tag, e);
               }

               @Override
               public void logError(String tag) {
                  Logger.e(LOG_TAG, tag);
               }

               @Override
               public void logDebug(String tag) {
                  Logger.d(LOG_TAG, tag);
               }

               // A branding change needs no action here, because success is reported only after
               // parsing ends.
               @Override
               public void brandingChanged() {
                  // nothing to do here
               }
            };

            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            saxPF.setNamespaceAware(true);
            // do not resolve external entities of the downloaded document, if the parser supports it
            try {
               // If the parser rejects either feature, the failure is only logged and parsing goes
               // on with the parser's default settings.
               saxPF.setFeature("http://xml.org/sax/features/external-general-entities", false);
               saxPF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception e) {
               Logger.d(LOG_TAG, "disabling external entities not supported");
            }
            SAXParser saxP = saxPF.newSAXParser();
            // The fully buffered text is parsed in one call; the finished callback on the next
            // line runs only if parsing throws nothing.
            saxP.parse(new InputSource(new StringReader(sb.toString())), new XMLBrandingHandler(callback, materialFactory, persistenceService));
            handler.sendLoadBrandingFinished();
         }
         catch (IOException e) {
            Logger.e(LOG_TAG, "error handling response while loading branding", e);
            // The IOException catch comes first, so an I/O failure during reading or parsing is
            // reported as -2 and not as a parse error.
            handler.sendLoadBrandingFailed(-2);
         }
         catch (ParserConfigurationException e) {
            Logger.e(LOG_TAG, "parsing error while loading branding", e);
            handler.sendLoadBrandingFailed(-3);
         }
         catch (SAXException e) {
            Logger.e(LOG_TAG, "parsing error while loading branding", e);
            handler.sendLoadBrandingFailed(-3);
         }
         catch (Exception e) {
            Logger.e(LOG_TAG, "unknown parsing error while loading branding", e);
            // Any other exception, runtime ones included, is reported with the same code -3 as
            // parse errors.
            handler.sendLoadBrandingFailed(-3);
         }
         finally {
            // The reader is closed on both success and failure; a failed close is only logged and
            // does not change the result already reported.
            if (reader != null) {
               try {
                  reader.close();
               }
               catch (IOException e) {
                  Logger.w(LOG_TAG, "closing reader failed", e);
               }
            }
         }
      }
   }

   @Override
   public void handleException(Exception e) {
      Logger.e(LOG_TAG, "error loading branding", e);
      // Connection-level failures get the same code -2 as failures reading the response.
      handler.sendLoadBrandingFailed(-2);
   }

   @Override
   public void handleRedirect(String location, boolean changeRequestToGET) {
      // changeRequestToGET is not needed here because this request is always a GET; only the
      // target URL changes.
      brandingUrl = location;
   }

}
