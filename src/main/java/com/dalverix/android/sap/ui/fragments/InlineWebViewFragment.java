/*
 * Shows a given URL inside a WebView with JavaScript, DOM storage and pinch zoom enabled, and
 * talks to the hosting activity through the controller it casts the activity to in onAttach. Every
 * load goes through loadUrl, which first sets the optional single-sign-on cookie for the initial
 * host and then adds a DeviceID header if one was requested. Links in the app's own custom scheme
 * are never loaded. They become either a maps route intent or an in-app page link passed to the
 * controller, while all other links stay inside the view. HTTP auth challenges are answered only
 * for the initial host, once per page start, with the stored credentials of the auth backend. The
 * view and its setup are built once and reused by later onCreateView calls.
 */
package com.dalverix.android.sap.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.start.URLScheme;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * A fragment displaying a URL in an inline web view.
 */
public class InlineWebViewFragment extends SapFragment {
    /**
     * Result code sent to a target ResultFragment, with null data, when back is pressed.
     */
    public static final int RESULT_CLOSED_BY_USER = 1;

    private static final String LOG_TAG = "InlineWebViewFragment";

    /**
     * The hosting activity acting as controller. It is null until onAttach, so every callback
     * below that uses it assumes the fragment is attached.
     */
    private DataServiceDisplayFragment.DataServiceDisplayController callback;
    private PersistenceService persistenceService;
    private WebView inlineWebView;
    private ProgressBar webProgressBar;
    private View mainView;
    /**
     * Created lazily by getAdditionalHttpHeaders and kept for all later loads, so a DeviceID
     * header, once added, is reused and not looked up again.
     */
    private HashMap<String, String> additionalHttpHeaders;
    /**
     * Initial URL. It also defines the initial host that gates both the SSO cookie and the HTTP
     * auth credentials. Inside shouldOverrideUrlLoading this field is shadowed by the parameter of
     * the same name.
     */
    String url;
    private String backendId;
    /**
     * Backend whose stored credentials answer HTTP auth challenges. When it is empty or null,
     * every challenge is cancelled.
     */
    private String backendIdForAuth;
    private boolean sendDeviceId;
    /**
     * The SSO cookie is set only when both name and value are non-empty. Before API 21 the same
     * condition also decides whether CookieSyncManager is created.
     */
    private String ssoCookieNameForAuth;
    private String ssoCookieValueForAuth;
    /**
     * Read once in onAttach and cleared there, so only the first attach asks the controller for
     * fullscreen.
     */
    private boolean startInFullscreen;

    public InlineWebViewFragment(PersistenceService persistenceService, String url, String backendId, boolean sendDeviceId,
                                 String backendIdForAuth, String ssoCookieNameForAuth, String ssoCookieValueForAuth,
                                 boolean startInFullscreen) {
        this.persistenceService = persistenceService;
        this.url = url;
        this.backendId = backendId;
        this.sendDeviceId = sendDeviceId;
        this.backendIdForAuth = backendIdForAuth;
        this.ssoCookieNameForAuth = ssoCookieNameForAuth;
        this.ssoCookieValueForAuth = ssoCookieValueForAuth;

        // Without this the framework would not call onCreateOptionsMenu and onPrepareOptionsMenu,
        // and the back, forward and refresh items would never appear.
        setHasOptionsMenu(true);

        // the callback is only available once attached
        this.startInFullscreen = startInFullscreen;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is rethrown with a message naming the interface the activity must
            // implement, so a wrong host fails at attach time.
            callback = (DataServiceDisplayFragment.DataServiceDisplayController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DataServiceDisplayController");
        }

        if (startInFullscreen) {
            // The flag is cleared before the callback, so a later re-attach of the same instance
            // does not reopen fullscreen.
            startInFullscreen = false;
            callback.onOpenFullscreen();
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // re-use the view if it exists, e.g. if it was stored as a fragment on the back stack and returned to
        if (mainView == null) {
            // Runs only on first creation, so the settings, clients and initial load below happen
            // once per fragment instance.
            mainView = inflater.inflate(R.layout.inline_web_view, container, false);
            inlineWebView = (WebView) mainView.findViewById(R.id.webview);
            inlineWebView.getSettings().setJavaScriptEnabled(true);

            // web pages may need DOM storage for storing data
            inlineWebView.getSettings().setDomStorageEnabled(true);

            // enable zoom without showing on-screen zoom controls
            inlineWebView.getSettings().setBuiltInZoomControls(true);
            inlineWebView.getSettings().setDisplayZoomControls(false);

            // from Lollipop on, allow mixed content (http/https) in compatibility mode
            if (Build.VERSION.SDK_INT >= 21) {
                inlineWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            webProgressBar = (ProgressBar) mainView.findViewById(R.id.webprogressbar);

            // don't show initially
            webProgressBar.setVisibility(View.GONE);
            // The bar becomes visible on the first progress report and is hidden again at 100. At
            // that point the controller refreshes the action buttons so back and forward
            // visibility matches the new history.
            inlineWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int progress) {
                    Logger.v(LOG_TAG, "onProgressChanged(), progress: " + progress);

                    if (webProgressBar.getVisibility() != View.VISIBLE) {
                        Logger.v(LOG_TAG, "setting progress bar to visible");
                        webProgressBar.setVisibility(View.VISIBLE);
                    }

                    // progress == 0-100
                    webProgressBar.setProgress(webProgressBar.getMax() * progress / 100);

                    if (progress == 100) {
                        Logger.v(LOG_TAG, "progress reached 100%, setting progess bar to invisible");
                        webProgressBar.setVisibility(View.GONE);

                        // update action menu
                        callback.onUpdateActionButtons();
                    }
                }
            });

            // With an empty URL no WebViewClient is installed and nothing is loaded. The view is
            // still returned with only the chrome client set.
            if (TextUtils.isEmpty(url)) {
                Logger.w(LOG_TAG, "no url passed to inline web view");
            } else {
                // On older platforms the sync manager is created before CookieManager is used, but
                // only when an SSO cookie will actually be set.
                if (Build.VERSION.SDK_INT < 21 && !TextUtils.isEmpty(ssoCookieNameForAuth)
                        && !TextUtils.isEmpty(ssoCookieValueForAuth)) {
                    // CookieManager setup for SSO cookies
                    CookieSyncManager.createInstance(callback.getContext());
                }

                CookieManager cookieManager = CookieManager.getInstance();
                if (cookieManager != null) {
                    cookieManager.setAcceptCookie(true);

                    // from Lollipop on, accept third party cookies
                    if (Build.VERSION.SDK_INT >= 21) {
                        // The third-party cookie setting applies per WebView, so it takes the view
                        // itself. Older versions have only the global accept flag set above.
                        cookieManager.setAcceptThirdPartyCookies(inlineWebView, true);
                    }
                }

                inlineWebView.setWebViewClient(new WebViewClient() {
                    // Per-client flag, reset in onPageStarted, that limits each page load to a
                    // single attempt with stored credentials.
                    boolean authRequested;

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Logger.v(LOG_TAG, "shouldOverrideUrlLoading(), url: " + url);

                        // Both the prefix and the "route?" test are lower-cased on each side, so
                        // the scheme and route checks ignore case.
                        if (url != null && url.toLowerCase().startsWith("mobilityforsap://".toLowerCase())) {
                            if (url.toLowerCase().contains("route?".toLowerCase())) {
                                String strSub = URLScheme.filterInternalURL(url);
                                // The filtered string is split on '&' and each token at its first
                                // '='. Tokens without '=' are skipped, and each key keeps only its
                                // first value. For example, "latitude=1&latitude=2&daddr=x" yields
                                // latitude "1" and street "x".
                                StringTokenizer st1 = new StringTokenizer(strSub, "&");

                                String latitude = null;
                                String longitude = null;
                                String street = null;
                                int delimIdx = -1;
                                while (st1.hasMoreTokens()) {
                                    String param = st1.nextToken();
                                    delimIdx = param.indexOf("=");
                                    if (delimIdx != -1) {
                                        String key = param.substring(0, delimIdx);
                                        if ("latitude".equalsIgnoreCase(key) && latitude == null) {
                                            latitude = param.substring(delimIdx + 1);
                                        } else if ("longitude".equalsIgnoreCase(key) && longitude == null) {
                                            longitude = param.substring(delimIdx + 1);
                                        } else if ("daddr".equalsIgnoreCase(key) && street == null) {
                                            street = param.substring(delimIdx + 1);
                                        }
                                    }
                                }

                                Uri geoIntentUri = null;

                                // Coordinates take priority over daddr, and both latitude and
                                // longitude must be present to use them. With only one of them the
                                // street is used instead. With neither, a no-location message is
                                // shown.
                                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                                    geoIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude);
                                } else if (!TextUtils.isEmpty(street)) {
                                    geoIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + street);
                                }

                                if (geoIntentUri != null) {
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoIntentUri);
                                    // The explicit maps package is tried first. If it can't be
                                    // resolved, the same URI is retried without a package so any
                                    // app that views it can open it. Both attempts need an
                                    // attached activity.
                                    mapIntent.setPackage("com.google.android.apps.maps");

                                    if (getActivity() != null
                                            && mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                        startActivity(mapIntent);
                                    } else {
                                        // try other apps
                                        mapIntent = new Intent(Intent.ACTION_VIEW, geoIntentUri);
                                        if (getActivity() != null
                                                && mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                            startActivity(mapIntent);
                                        } else {
                                            Logger.w(LOG_TAG, "unable to open route link: intent can't be resolved");
                                            callback.showMessageDialog(getResources().getString(R.string.error_open_link_intent_unresolved));
                                        }
                                    }
                                } else {
                                    Logger.w(LOG_TAG, "unable to open route link: no location information included in link " + url);
                                    callback.showMessageDialog(getResources().getString(R.string.error_open_link_no_location));
                                }
                            } else {
                                String strSub = URLScheme.filterInternalURL(url);
                                StringTokenizer st1 = new StringTokenizer(strSub, "&");

                                String pageName = null;
                                String pageId = null;
                                // Defaults to clearing the controller's back stack before
                                // navigating. Only uistackmode=append keeps the stack. Unlike
                                // pagename and pageid, a repeated uistackmode key overwrites, so
                                // its last value wins.
                                String uiStackMode = "clear";

                                int delimIdx = -1;
                                String key = null;
                                HashMap<String, String> inputValues = new HashMap<String, String>();

                                while (st1.hasMoreTokens()) {
                                    String param = st1.nextToken();
                                    delimIdx = param.indexOf("=");
                                    if (delimIdx != -1) {
                                        key = param.substring(0, delimIdx);
                                        if ("pagename".equalsIgnoreCase(key) && pageName == null) {
                                            pageName = param.substring(delimIdx + 1);
                                        } else if ("pageid".equalsIgnoreCase(key) && pageId == null) {
                                            pageId = param.substring(delimIdx + 1);
                                        } else if ("uistackmode".equalsIgnoreCase(key)) {
                                            uiStackMode = param.substring(delimIdx + 1);
                                        } else if ("backend".equalsIgnoreCase(key)) {
                                            Logger.d(LOG_TAG, "backend parameter found in deep link: not supported in web view, using current backend instead");
                                        } else if ("configxmlurl".equalsIgnoreCase(key)) {
                                            Logger.d(LOG_TAG, "ConfigXML parameter found in deep link: not supported in web view");
                                        } else if ("customerid".equalsIgnoreCase(key)) {
                                            Logger.d(LOG_TAG, "CustomerID parameter found in deep link: not supported in web view");
                                        } else {
                                            // Any other key becomes an input value for the target
                                            // page, and the first occurrence of each key wins.
                                            if (!inputValues.containsKey(key)) {
                                                inputValues.put(key, param.substring(delimIdx + 1));
                                            }
                                        }
                                    }
                                }

                                // A link without pagename opens nothing and shows an error dialog
                                // instead, whatever other keys it carries.
                                if (!TextUtils.isEmpty(pageName)) {
                                    if (!"append".equalsIgnoreCase(uiStackMode)) {
                                        callback.onClearBackStack();
                                    }
                                    callback.onLinkSelected(backendId, pageName, pageId, null, null, 0, true,
                                            inputValues, false, null);
                                } else {
                                    Logger.w(LOG_TAG, "unable to open deep link: PageName is empty");
                                    callback.showMessageDialog(getResources().getString(R.string.error_open_link_empty_page_name));
                                }
                            }
                        } else {
                            // Ordinary links go through loadUrl, so the cookie and header handling
                            // also apply to navigation inside the page.
                            loadUrl(view, url);
                        }

                        // Returning true stops the WebView from loading the link itself in every
                        // branch, because each one either handled the link or loaded it through
                        // loadUrl.
                        return true;
                    }

                    @Override
                    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                                          String realm) {
                        Logger.v(LOG_TAG, "onReceivedHttpAuthRequest(), host: " + host + ", realm: " + realm);

                        // only request auth once (otherwise rejected auth e.g. due to incorrect domain will cause
                        // infinite loop)
                        if (!authRequested) {
                            authRequested = true;

                            // Credentials are given only to the initial URL's host, with or
                            // without a port suffix. Challenges from any other host, for example
                            // after a redirect, are cancelled.
                            if (!TextUtils.isEmpty(backendIdForAuth) && isInitialHost(host)) {
                                SapBackendCredentials credentials = persistenceService.getCredentials(backendIdForAuth);
                                if (credentials.isValid()) {
                                    Logger.v(LOG_TAG, "auth available for inline web view usage with host " + host + " and realm "
                                            + realm);
                                    handler.proceed(credentials.getUsername(), credentials.getPassword());
                                } else {
                                    Logger.w(LOG_TAG, "page cannot be loaded in inline web view: auth is invalid");
                                    handler.cancel();
                                }
                            } else {
                                Logger.w(LOG_TAG, "page cannot be loaded in inline web view: missing auth for host " + host
                                        + " and realm " + realm);
                                handler.cancel();
                            }
                        } else {
                            // A second challenge during the same page load means the credentials
                            // sent the first time were rejected. Cancelling here prevents repeated
                            // prompts.
                            Logger.w(LOG_TAG, "page cannot be loaded in inline web view: auth rejected by backend");
                            handler.cancel();
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // reset auth flag
                        authRequested = false;

                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        Logger.e(LOG_TAG, "error loading page, error code: " + errorCode + ", description: " + description);
                        // show an error message if backend returns 404 etc
                        String error = "<html><body><h3>" + getString(R.string.webview_error) + "</h3><p>";
                        error += description;
                        error += "</p></body></html>";
                        view.loadDataWithBaseURL(null, error, "text/html", "UTF-8", null);
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        super.onReceivedSslError(view, handler, error);
                        if (error != null) {
                            Logger.e(LOG_TAG, "SSL error loading resource: " + error);

                            // Only an SSL error for exactly the initial URL replaces the content.
                            // Errors for other resources or later pages are only logged. Here url
                            // is the fragment field, since this method has no parameter of that
                            // name.
                            if (!TextUtils.isEmpty(url) && url.equals(error.getUrl())) {
                                // show an error message if the initial page fails
                                String errorMsg = "<html><body><h3>" + getString(R.string.webview_ssl_error) + "</h3><p>";
                                errorMsg += error;
                                errorMsg += "</p></body></html>";
                                view.loadDataWithBaseURL(null, errorMsg, "text/html", "UTF-8", null);
                            }
                        }
                    }
                });

                Logger.v(LOG_TAG, "web view created, loading url: " + url);

                loadUrl(inlineWebView, url);
            }
        } else {
            // detach the cached view from its previous parent before it is returned again
            if (mainView.getParent() != null) {
                ((ViewGroup) mainView.getParent()).removeView(mainView);
            }
        }
        return mainView;
    }

    /**
     * The cookie is set before loadUrl is called so the request carries it. The header-taking
     * overload is used only when there is at least one header.
     */
    private void loadUrl(WebView view, String url) {
        Logger.v(LOG_TAG, "loading url in inline web view: " + url);

        setCookies(url);

        HashMap<String, String> addtnlHttpHeaders = getAdditionalHttpHeaders();
        // pass headers if needed (if not, the URL could be loaded directly)
        if (addtnlHttpHeaders.size() > 0) {
            Logger.v(LOG_TAG, "sending additonal headers");
            view.loadUrl(url, addtnlHttpHeaders);
        } else {
            view.loadUrl(url);
        }
    }

    // checks whether the given host is the host of the url initially passed to this fragment
    private boolean isInitialHost(String host) {
        // Returns false for an empty URL or host and for an initial URL without a parseable host.
        // Otherwise the hosts are compared case-insensitively, also allowing a ":port" suffix. For
        // example, initial "example.com" matches "EXAMPLE.com:8443" but not "sub.example.com".
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(host)) {
            return false;
        }
        String initialHost = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(initialHost)) {
            return false;
        }
        return host.equalsIgnoreCase(initialHost)
                || host.toLowerCase().startsWith(initialHost.toLowerCase() + ":");
    }

    // sets the SSO auth cookie for the host of the given url if it is the host of the initial url
    private void setCookies(String url) {
        if (!TextUtils.isEmpty(ssoCookieNameForAuth) && !TextUtils.isEmpty(ssoCookieValueForAuth)) {
            CookieManager cookieManager = CookieManager.getInstance();
            Uri uri = Uri.parse(url);
            // The cookie is set only for the initial host, as "name=value; domain=host". Any other
            // host's request goes out without it.
            if (cookieManager != null && isInitialHost(uri.getHost())) {
                Logger.v(LOG_TAG, "setting SSO auth cookie for domain: " + uri.getHost());
                cookieManager.setCookie(uri.getHost(), ssoCookieNameForAuth + "=" + ssoCookieValueForAuth
                        + "; domain=" + uri.getHost());
            }
        }
    }

    private HashMap<String, String> getAdditionalHttpHeaders() {
        if (additionalHttpHeaders == null) {
            additionalHttpHeaders = new HashMap<String, String>();
        }

        // The ID is looked up until it has been added once. If getDeviceID returns null, no header
        // is sent and the lookup is retried on the next load.
        if (sendDeviceId && !additionalHttpHeaders.containsKey("DeviceID")) {
            Logger.v(LOG_TAG, "sendDeviceId == true");

            String deviceId = SAPActivity.getDeviceID(callback.getContext());
            if (deviceId != null) {
                Logger.v(LOG_TAG, "adding device id to headers");
                additionalHttpHeaders.put("DeviceID", deviceId);
            }
        }

        return additionalHttpHeaders;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The up arrow is shown on phones and hidden on tablets.
        callback.onDisplayHomeAsUpEnabledChanged(!callback.isTablet());

        // If the backend this page belongs to no longer exists or has been hidden, the fragment
        // asks the controller to finish it.
        if (persistenceService != null && !TextUtils.isEmpty(backendId)) {
            DataServiceBackend backend = persistenceService.getDataServiceBackendByInternalId(backendId);
            if (backend == null || !backend.isVisible()) {
                callback.onFinished();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            // Clears the process-wide cookie store, so cookies of every WebView in the app are
            // removed, including the SSO cookie set for this page.
            cookieManager.removeAllCookie();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates through the activity's MenuInflater rather than the one passed in.
        getActivity().getMenuInflater().inflate(R.menu.menu_inlinewebview_white, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // update visibility depending on browsing history
        menu.findItem(R.id.menu_back).setVisible(inlineWebView.canGoBack());
        menu.findItem(R.id.menu_forward).setVisible(inlineWebView.canGoForward());

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true for this fragment's own items. Other ids are delegated to super, whose
        // answer is returned.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menu_back:
                inlineWebView.goBack();
                break;

            case R.id.menu_forward:
                inlineWebView.goForward();
                break;

            case R.id.menu_refresh:
                inlineWebView.reload();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // Only reports RESULT_CLOSED_BY_USER when the target is a ResultFragment, using the
        // request code set with the target. It does not navigate back itself.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof ResultFragment) {
            ((ResultFragment) targetFragment).setResult(getTargetRequestCode(), RESULT_CLOSED_BY_USER, null);
        }
    }
}
