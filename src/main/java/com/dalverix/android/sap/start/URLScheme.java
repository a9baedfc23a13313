package com.dalverix.android.sap.start;

public final class URLScheme {

  public static final String NAME = "mobilityforsap";

  public static final String HEAD = NAME + "://";


  public static final String START_CONFIG = "config?";

  public static final String START_DATA = "data?";

  public static final String START_ROUTE = "route?";


  /**
   * The system id of the backend system that is to be accessed.
   */
  public static final String PARAM_BACKEND = "backend";

  /**
   * The id of the page inside the app config to which the data is to be delivered.
   */
  public static final String PARAM_PAGEID = "pageid";

  /**
   * The name of the page inside the app config to which the data is to be delivered.
   */
  public static final String PARAM_PAGENAME = "pagename";

  /**
   * The GPS coordinates of the destination.
   */
  public static final String PARAM_LATITUDE = "latitude";
  public static final String PARAM_LONGITUDE = "longitude";

  /**
   * The destination address.
   */
  public static final String PARAM_ADDRESS = "daddr";

  /**
   * The customer id.
   */
  public static final String PARAM_CUSTOMERID = "customerid";

  /**
   * The URL of the config XML.
   */
  public static final String PARAM_CONFIGXMLURL = "configxmlurl";

  /**
   * The UIStackMode is used to determine how activities should be opened
   * and closed.
   */
  public static final String PARAM_UISTACKMODE = "uistackmode";


  /**
   * Private so the class cannot be instantiated.
   */
  private URLScheme() {
    // only static constants allowed
  }


  /**
   * Removes a leading Mobility for SAP URL Scheme head and a following config, data or route prefix from the URL. Parts that are not present
   * are left untouched.
   *
   * @param url the URL that is to be filtered, a proper String URL expected
   * @return either the filtered URL or the non filtered URL, or null if URL is null
   */
  public static String filterInternalURL(String url) {
    String filteredIntentData = url;

    if (filteredIntentData != null) {
      if (filteredIntentData.toLowerCase().startsWith(HEAD.toLowerCase())) {
        filteredIntentData = filteredIntentData.substring(HEAD.length());
      }

      // Only one of the three prefixes can normally match, since after one is removed the
      // remaining text starts with its parameters.
      if (filteredIntentData.toLowerCase().startsWith(START_CONFIG.toLowerCase())) {
        filteredIntentData = filteredIntentData.substring(START_CONFIG.length());
      }

      if (filteredIntentData.toLowerCase().startsWith(START_DATA.toLowerCase())) {
        filteredIntentData = filteredIntentData.substring(START_DATA.length());
      }

      if (filteredIntentData.toLowerCase().startsWith(START_ROUTE.toLowerCase())) {
        filteredIntentData = filteredIntentData.substring(START_ROUTE.length());
      }
    }

    return filteredIntentData;
  }
}
