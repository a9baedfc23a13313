/*
 * Base class for the app's Android communication services. It runs one HTTP exchange described by
 * a Communication object and stores loaded data service pages in the persistence cache.
 * handleCommunication opens the connection and lets the Communication's interceptors adjust it. It
 * then applies headers, method and body, and either follows a redirect by recursing or passes the
 * connection to comm.handleConnection. Exceptions are reported through comm.handleException rather
 * than thrown. putPagesIntoCache decides per page whether to flush, store with inputs, store
 * without inputs or skip. Each stored page triggers a local ACTION_PAGE_CACHED broadcast, whose
 * background flag comes from the subclass's isBackgroundService.
 */
package com.dalverix.android.sap.services;

import android.app.Service;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dalverix.android.sap.comm.CommInterceptor;
import com.dalverix.android.sap.comm.communications.Communication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.ProxyData;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFile;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.DataServicePages;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class CommunicationServiceBase extends Service {

    /**
     * Extra keys carried by the ACTION_PAGE_CACHED broadcast built in onPageCached.
     */
    public static final String EXTRA_CACHED_PAGEKEY = "com.dalverix.android.sap.extra_cached_pagekey";
    public static final String EXTRA_CACHED_PAGENAME = "com.dalverix.android.sap.extra_cached_pagename";
    public static final String EXTRA_CACHED_PAGE_BACKENDID = "com.dalverix.android.sap.extra_cached_page_backendid";
    public static final String EXTRA_CACHED_PAGE_BACKGROUND = "com.dalverix.android.sap.extra_cached_page_background";
    public static final String EXTRA_CACHED_PAGEID = "com.dalverix.android.sap.extra_cached_pageid";

    /**
     * Splits a page id into prefix and version; for example, "list#VERSION#3" gives prefix "list"
     * and version "3" in putPagesIntoCache.
     */
    static public final String PAGEID_VERSION_INDICATOR="#VERSION#";

	private static final String LOG_TAG = "CommunicationServiceBase";
	public static final String ACTION_PAGE_CACHED = "com.dalverix.android.sap.page_cached";
	/**
	 * Only the most recently opened connection is kept, so disconnectCurrentCommunication aborts
	 * the latest request, and every redirect hop overwrites the field.
	 */
	private HttpURLConnection httpConnection;
	/**
	 * A call at depth 20 that receives another redirect reports "Too many redirects", so at most
	 * 20 hops are followed.
	 */
	private static final int MAX_REDIRECTS = 20;

	protected void handleCommunication(Communication comm, ProxyData proxyData) {
		handleCommunication(comm, proxyData, 0);
	}

	/**
	 * Follows redirects by hand, calling itself again, because automatic following is switched
	 * off. It recurses at most MAX_REDIRECTS times; redirects counts the ones followed so far.
	 */
	private void handleCommunication(Communication comm, ProxyData proxyData, int redirects) {
		try {
			// setFollowRedirects is static, so automatic redirects are switched off for every
			// HttpURLConnection in the process. This lets redirect responses reach the manual
			// handling below.
			HttpURLConnection.setFollowRedirects(false);
			// The URL is read from comm on every attempt, so after a redirect the recursive call
			// builds its request from whatever comm returns then.
			URL url = new URL(comm.getURL(this));
			HttpURLConnection connection = IOUtils.openConnectionProxiedIfNecessary(url, proxyData, this);
            httpConnection = connection;

            // Interceptors see the connection before headers, method or body are set, so the steps
            // below can still override what they set.
            for (int i = 0; i < comm.getInterceptors().size(); i++) {
                ((CommInterceptor) comm.getInterceptors().elementAt(i)).connectionReadyForSetup(connection);
            }

            Hashtable<String, String> headers = comm.getHeaders(this);
            if (headers != null && headers.size() > 0) {
                Enumeration<String> headerKeys = headers.keys();
                while (headerKeys.hasMoreElements()) {
                    String header = headerKeys.nextElement();
                    // setRequestProperty replaces an earlier value for the same key, so a header
                    // from comm wins over one an interceptor set.
                    connection.setRequestProperty(header, headers.get(header));
                }
            }

            String requestMethod = comm.getRequestMethod();

            // With no method, the handler receives an IllegalArgumentException and no request is
            // sent.
            if (requestMethod == null) {
                Logger.e(LOG_TAG, "Connection failed for " + comm.getURL(this)
                        + " - tried to connect with request method null");
                comm.handleException(new IllegalArgumentException("Request method must be specified!"));
                return;
            }

            connection.setRequestMethod(requestMethod);
            // Only these three methods send a body. Write failures are reported here with their
            // own log message instead of reaching the outer catch.
            if ((requestMethod.equals("POST") || requestMethod.equals("PUT") || requestMethod
                    .equals("DELETE"))) {

                try {

                    connection.setDoOutput(true);

                    comm.writePostData(this, connection.getOutputStream());

                } catch (IOException ex) {
                    Logger.e(LOG_TAG, "Connection failed for " + comm.getURL(this)
                            + " - i/o error writing post data", ex);
                    comm.handleException(ex);
                    return;
                }
            }

            int responseCode;


            try {
                // getResponseCode completes the request. Returning after handleException on
                // failure keeps interceptors and handleConnection from seeing a connection that
                // has no response.
                responseCode = connection.getResponseCode();
            } catch (java.lang.Exception e) {
                // Need to catch *all* exceptions at this point and call the handler
                Logger.e(LOG_TAG,"Connection failed for " + comm.getURL(this)
                        + " - undefined error while trying to receive HTTP response code",e);
                comm.handleException(e);
                return;
            }

            // responseReceived runs for every response, redirects included, before the redirect
            // decision.
            for (int i = 0; i < comm.getInterceptors().size(); i++) {
                ((CommInterceptor) comm.getInterceptors().elementAt(i)).responseReceived(connection);
            }

            // These are 302, 301, 307 and 303. Any other status, error codes included, goes to
            // handleConnection.
            if(responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == 307
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                String redirectURL = connection.getHeaderField("location").trim();
                if(redirectURL.startsWith("/")) {
					String url2 = comm.getURL(this);
					StringBuffer newURL = new StringBuffer();

					if(url2.indexOf("://") != -1) {
						newURL.append(url2.substring(0, url2.indexOf("://")+3));
						url2 = url2.substring(url2.indexOf("://")+3);
					}
					if(url2.indexOf("/") != -1) {
						newURL.append(url2.substring(0, url2.indexOf("/")));
					} else {
						newURL.append(url2);
					}
					redirectURL = newURL.toString() + redirectURL;
                }

                Logger.i(LOG_TAG, "HTTP Redirect (" + responseCode + ") to " + redirectURL);

                // Checked after logging, so the refused hop still appears in the log.
                if (redirects >= MAX_REDIRECTS) {
                    comm.handleException(new IOException("Too many redirects"));
                    return;
                }
                // The flag is true for 302 and 303 and false for 301 and 307. The recursion then
                // rebuilds the whole request, running interceptors and headers again.
                comm.handleRedirect(redirectURL, responseCode==HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_SEE_OTHER);
                handleCommunication(comm, proxyData, redirects + 1);
                return;
            }

            comm.handleConnection(connection);


		} catch (Exception e) {
			// Any other exception, such as a malformed URL or a failure to open the connection, is
			// reported the same way.
			comm.handleException(e);
		}
	}

	protected void disconnectCurrentCommunication() {
		// Disconnect errors are swallowed, and the field is not cleared, so a later call targets
		// the same connection again.
		if (httpConnection != null) {
			try {
				httpConnection.disconnect();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Caches each page of a response for one backend. rootPage and requestedPage identify the page
	 * the user asked for. A page may carry the user's inputs only if its name matches rootPage and
	 * its id matches requestedPage, where two empty values count as a match. When first is set,
	 * the first page is not stored.
	 */
	protected void putPagesIntoCache(PersistenceService persistenceService, String internalBackendId,
                                     DataServicePages pages, Hashtable<String, DataServiceLineProfile> lps, String rootPage, String requestedPage,
                                     OutgoingInputs outputs, DataServiceConfigPageAttributes configuredAttributes, boolean first) {

		DataServiceBackend backend = persistenceService.getDataServiceBackendByInternalId(internalBackendId);
        // Without a backend, nothing is cached or flushed.
        if (backend == null) {
            Logger.w(LOG_TAG, "unable to cache data - no backend for #" + internalBackendId);
            return;
        }

        for (int i = 0; i < pages.getPageCount(); i++) {

            String pagename1 = pages.getPageAt(i).getPagename();
            String pageid1 = pages.getPageAt(i).getPageid();

            DataServiceConfigPageAttributes attributes;
            // Only the first page uses the attributes passed in. Later pages use the attributes
            // already cached under their own name and id.
            if (i == 0) {
                attributes = configuredAttributes;
            } else {
                attributes = persistenceService.getDataServicePageAttributesFromCache(
                        internalBackendId, pagename1, pageid1);
            }

            // flush previous page versions before adding
            if (pages.getPageAt(i).getPageid() != null && pages.getPageAt(i).getPageid().indexOf(PAGEID_VERSION_INDICATOR) != -1) {
                // For an id like "list#VERSION#3", prefix "list" and version "3" are passed on, so
                // older versions are flushed before this one is considered.
                String prefix = pages.getPageAt(i).getPageid().substring(0, pages.getPageAt(i).getPageid().indexOf(PAGEID_VERSION_INDICATOR));
                String version = pages.getPageAt(i).getPageid().substring(pages.getPageAt(i).getPageid().indexOf(PAGEID_VERSION_INDICATOR)+PAGEID_VERSION_INDICATOR.length());
                persistenceService.flushPreviousVersionsFromCache(internalBackendId, pages.getPageAt(i).getPagename(), prefix, version);
            }

            String loadFromCache = CacheUtils.getLoadFromCacheValue(pages.getPageAt(i), attributes);

            // "never" and "ignore" keep the page out of the cache, as does the first page when
            // first is set. Of these, only "never" flushes the existing entry.
            if ("never".equals(loadFromCache) || "ignore".equals(loadFromCache) || (i == 0 && first)) {
                if ("never".equals(loadFromCache)) {
                    // The flush receives the user's inputs only on a full name and id match, and
                    // null otherwise.
                    if ((TextUtils.isEmpty(rootPage) && TextUtils.isEmpty(pagename1)) || (rootPage != null && rootPage.equals(pagename1))) {
                        if ((TextUtils.isEmpty(requestedPage) && TextUtils.isEmpty(pageid1)) || (requestedPage != null && requestedPage.equals(pageid1))) {
                            persistenceService.flushSingleEntryFromCache(internalBackendId, pages.getPageAt(i).getPagename(), pages.getPageAt(i).getPageid(), outputs);
                        } else {
                            // do not cache inputs
                            persistenceService.flushSingleEntryFromCache(internalBackendId, pages.getPageAt(i).getPagename(), pages.getPageAt(i).getPageid(), null);
                        }
                    } else {
                        // do not cache inputs
                        persistenceService.flushSingleEntryFromCache(internalBackendId, pages.getPageAt(i).getPagename(), pages.getPageAt(i).getPageid(), null);
                    }
                }
            } else {
                boolean add = true;

                // Any file with non-empty base64 content keeps the page out of the cache. Files
                // whose content is null or empty do not.
                Enumeration<DataServiceFile> files = pages.getPageAt(i).getFileData().elements();
                while (files.hasMoreElements()) {
                    DataServiceFile file = files.nextElement();
                    // The null check comes second, but equals with a null argument returns false,
                    // so a null string still fails the test.
                    if (!"".equals(file.getBase64String()) && file.getBase64String() != null) {
                        // pages carrying file contents are not cached
                        add = false;
                        break;
                    }
                }

                if (add) {
                    // do not cache inputs if input values are ignored for caching
                    if (CacheUtils.isIgnoreInputValuesForCaching(pages.getPageAt(i), attributes)) {
                        persistenceService.addDataServicePageToCache(
                                internalBackendId, pages.getPageAt(i).getPagename(),
                                pages.getPageAt(i).getPageid(), null, pages.getPageAt(i), lps);
                    } else {
                        if ((TextUtils.isEmpty(rootPage) && TextUtils.isEmpty(pagename1)) || (rootPage != null && rootPage.equals(pagename1))) {
                            if ((TextUtils.isEmpty(requestedPage) && TextUtils.isEmpty(pageid1)) || (requestedPage != null && requestedPage.equals(pageid1))) {
                                // store inputs done by user
                                persistenceService.addDataServicePageToCache(
                                        internalBackendId, pages.getPageAt(i).getPagename(),
                                        pages.getPageAt(i).getPageid(), outputs, pages.getPageAt(i), lps);
                            } else {
                                // do not cache inputs
                                persistenceService.addDataServicePageToCache(
                                        internalBackendId, pages.getPageAt(i).getPagename(),
                                        pages.getPageAt(i).getPageid(), null, pages.getPageAt(i), lps);
                            }
                        } else {
                            // do not cache inputs
                            persistenceService.addDataServicePageToCache(
                                    internalBackendId, pages.getPageAt(i).getPagename(),
                                    pages.getPageAt(i).getPageid(), null, pages.getPageAt(i), lps);
                        }

                    }
                    // The key is derived from rootPage and the backend's user, so every page
                    // stored in one call broadcasts the same key. Only stored pages reach this
                    // point.
                    onPageCached(internalBackendId,
                            persistenceService.getDataServicePageKey(internalBackendId, persistenceService.getUsernameForBackendId(internalBackendId), rootPage),
                            pages.getPageAt(i).getPagename(), pages.getPageAt(i).getPageid());
                }
            }
        }
    }

    /**
     * Supplies the background flag sent with every page-cached broadcast.
     */
    protected abstract boolean isBackgroundService();

    protected void onPageCached(String backendID, int pageKey, String pagename, String pageId) {
        Intent cachedPageIntent = new Intent(ACTION_PAGE_CACHED);
        cachedPageIntent.putExtra(EXTRA_CACHED_PAGE_BACKGROUND, isBackgroundService());
        cachedPageIntent.putExtra(EXTRA_CACHED_PAGEKEY, pageKey);
        // String extras are left out when null or empty, so receivers find them absent rather than
        // empty. The background flag and page key are always set.
        if (!TextUtils.isEmpty(backendID)) {
            cachedPageIntent.putExtra(EXTRA_CACHED_PAGE_BACKENDID, backendID);
        }
        if (!TextUtils.isEmpty(pagename)) {
            cachedPageIntent.putExtra(EXTRA_CACHED_PAGENAME, pagename);
        }
        if (!TextUtils.isEmpty(pageId)) {
            cachedPageIntent.putExtra(EXTRA_CACHED_PAGEID, pageId);
        }

        // LocalBroadcastManager delivers only to receivers registered in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(cachedPageIntent);
    }


}
