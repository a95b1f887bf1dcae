/*
 * Shows pages of the app's web site in an embedded WebView and connects them to native screens.
 * onCreate copies the HTTP client's session cookie into the WebView cookie store, then builds the
 * progress dialog and the WebView. onStart loads the path extra once, prefixing the configured
 * endpoint when the path is relative and appending the default web parameters. The web view client
 * routes each navigation: some URLs open native activities, links to the app's own site reload
 * with the parameters added, and the rest go to other apps. Pages on the app's site call back
 * through a JavaScript bridge named "Android"; those calls post to UI-thread handlers that
 * download barcodes or bookings with the shared session value, or switch screens.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.ak.ui.NoOptionsMenuBehavior;
import com.ixrerex.m2planehybrid.core.common.Configuration;
import com.ixrerex.m2planehybrid.core.common.Notifications;
import com.ixrerex.m2planehybrid.core.model.Barcode;
import com.ixrerex.m2planehybrid.core.model.Booking;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackAdapter;
import com.ixrerex.m2planehybrid.core.network.ConnectionHandler;
import com.ixrerex.m2planehybrid.core.network.UrlHandler;
import com.ixrerex.m2planehybrid.core.service.BarcodeService;
import com.ixrerex.m2planehybrid.core.service.StoredBookingService;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.util.Ln;

public class WebWrapper extends AirAsiaBaseActivity {

    @InjectResource(R.string.home_url)
    private String homeUrl;

    @InjectResource(R.string.my_bookings_search_page_bypass_url)
    private String myBookingsSearchBypassUrl;

    @InjectResource(R.string.ask_airasia_url)
    private String askAirAsiaPath;

    @InjectResource(R.string.book_now_url)
    private String bookNowUrl;

    /**
     * Checked in order by handleUrl on every page start. The first handler whose matches returns
     * true handles the URL and the rest are skipped. It is filled only with the home handler.
     */
    private List<UrlHandler> urlHandlers;

    public static final String PATH_EXTRA = "resource_path";
    private static final String HTTP_COLON = "http:";
    private static final String HTTPS_COLON = "https:";
    private static final String JS_INTERFACE_NAME = "Android";

    /**
     * Required extra: either a path relative to the configured endpoint or a full http:/https: URL
     * (see buildUrl).
     */
    @InjectExtra(value = PATH_EXTRA, optional = false)
    private String path;

    private WebView webView;

    /**
     * Session id passed to the barcode and booking services. handleSession sets it from the client
     * cookie; if that finds none, it is taken from the WebView cookies on the first page start
     * that has a JSESSIONID, and it is kept from then on.
     */
    private String sessionCookieValue;

    /**
     * The page that the WebView shows, as its start reported it. The page's calls through the
     * bridge count only while it is on the app's own site.
     */
    private volatile String pageUrl;

    @Inject
    ConnectionHandler connectionHandler;

    @Inject
    private BarcodeService barcodeService;

    @Inject
    private StoredBookingService storedBookingService;

    private ProgressDialog progressDialog;

    /**
     * Parsed once from the webview_bg_color resource. It is restored on every page start that no
     * URL handler claims.
     */
    private int defaultBackgroundColor;

    /**
     * The colour last applied to the WebView, which lets switchWebviewBackgroundColor skip
     * repeated calls.
     */
    private int webviewBackgroundColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps run in this order for a reason: the session cookie must be in the WebView
        // store and the URL handlers must exist before onStart makes the first load.
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.web_view);
        handleSession();
        initialiseUrlHandlers();
        initProgressDialog();
        initWebView();
        optionsMenuBehavior = new NoOptionsMenuBehavior();
    }

    private void initWebView() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.webview_layout);
        android.widget.LinearLayout.LayoutParams webviewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A weight of 1 makes the WebView take the height left over in the layout.
        webviewLayoutParams.weight = 1;
        webView = new WebView(this);
        webView.setLayoutParams(webviewLayoutParams);
        webView.setFadingEdgeLength(4);
        // Requests from this WebView carry the platform default agent followed by " App".
        appendToUserAgentString("App");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        // Every public method of the bridge object can be called from page script as
        // Android.<method>().
        webView.addJavascriptInterface(new AirAsiaJavascriptInterface(), JS_INTERFACE_NAME);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        defaultBackgroundColor = Color.parseColor(getString(R.color.webview_bg_color));
        switchWebviewBackgroundColor(defaultBackgroundColor);
        linearLayout.addView(webView);
    }

    /**
     * Reads the agent the WebView already has and sets that agent plus a space and the text.
     */
    private void appendToUserAgentString(final String text) {
        StringBuilder sb = new StringBuilder();
        sb.append(webView.getSettings().getUserAgentString()).append(" ").append(text);
        webView.getSettings().setUserAgentString(sb.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the first start loads the page; a return to this screen keeps the page and its history.
        if (webView.getUrl() == null) {
            webView.loadUrl(buildUrl());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void handleSession() {
        // The sync manager must be created before CookieManager changes can be synced.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        Cookie sessionCookie = getSessionCookie();
        if (sessionCookie != null) {
            Ln.d("sessionCookieValue name: %s", sessionCookie.getName());
            sessionCookieValue = sessionCookie.getValue();
            String cookieString = sessionCookie.getName() + "=" + sessionCookie.getValue() + ";";
            // The cookie is set for the cookie's own domain. sync() then flushes the store so the
            // first page request sends the session.
            cookieManager.setCookie(sessionCookie.getDomain(), cookieString);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Returns the first client cookie whose name starts with "JSESSIONID", or null when the client
     * holds none.
     */
    private Cookie getSessionCookie() {
        Cookie sessionCookie = null;
        for (Cookie cookie : connectionHandler.getCookies()) {
            Ln.d("cookie name: %s", cookie.getName());
            if (cookie.getName().startsWith("JSESSIONID")) {
                sessionCookie = cookie;
                break;
            }
        }
        return sessionCookie;
    }

    /**
     * A path such as "/a" becomes the endpoint plus "/a"; an absolute http: or https: URL is used
     * as given. Both then get the default parameters.
     */
    private String buildUrl() {
        StringBuilder sb = new StringBuilder();
        if ((!path.startsWith(HTTP_COLON)) && (!path.startsWith(HTTPS_COLON))) {
            sb.append(Configuration.get().getEndpoint());
        }
        sb.append(path);
        return getUrlWithParams(sb.toString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // onReceivedError hides the WebView, so going back must show it again.
            if (!webView.isShown()) {
                webView.setVisibility(View.VISIBLE);
            }
            webView.goBack();
            return true;
        }
        // Back with no WebView history falls through to the normal activity behaviour.
        return super.onKeyDown(keyCode, event);
    }

    private void initProgressDialog() {
        String title = getResources().getString(R.string.progress_dialog_title);
        String msg = getResources().getString(R.string.progress_dialog_message);
        Drawable icon = getResources().getDrawable(R.drawable.progress_dialog_icon);
        // show() displays the dialog at once, during onCreate. It stays up until onPageFinished or
        // the home handler dismisses it.
        progressDialog = ProgressDialog.show(this, title, msg);
        progressDialog.setIcon(icon);
    }

    private void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initialiseUrlHandlers() {
        urlHandlers = new ArrayList<UrlHandler>();
        urlHandlers.add(getHomeUrlHandler());
    }

    private UrlHandler getHomeUrlHandler() {
        // Claims URLs under the endpoint plus the home path. It ends the web session (drops the
        // WebView session cookies and clears MainApplication.user) and opens the native home
        // screen instead of the page.
        return new UrlHandler() {
            @Override
            public boolean matches(String url) {
                return url.startsWith(Configuration.get().getEndpoint() + homeUrl);
            }

            @Override
            public void handle(String url) {
                CookieManager.getInstance().removeSessionCookie();
                MainApplication.user = null;
                hideProgressDialog();
                goToHome();
            }
        };
    }

    private void handleUrl(String url) {
        for (UrlHandler urlHandler : urlHandlers) {
            if (urlHandler.matches(url)) {
                urlHandler.handle(url);
                return;
            }
        }
        // A URL no handler claims is a normal page load, so the default background comes back and
        // the progress dialog shows until onPageFinished.
        switchWebviewBackgroundColor(defaultBackgroundColor);
        progressDialog.show();
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Ln.d("error[errorCode=%s, description=%s, failingUrl=%s", errorCode, description, failingUrl);
            // The WebView stays hidden until Back navigates in its history.
            webView.setVisibility(View.INVISIBLE);
            Notifications.show(description, Notifications.Style.ERROR, true);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Ln.d("Loading resource");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Ln.d("Page finished loading");
            hideProgressDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Ln.d("page started: %s", url);
            super.onPageStarted(view, url, favicon);
            // pageUrl is set before handleUrl so that bridge calls from the new page are checked
            // against its own URL.
            pageUrl = url;
            sessionCookieValue = getSessionValueFromCookie(url);
            handleUrl(url);
        }

        // Reads the WebView cookies only while no session value is known. For example
        // "JSESSIONID=abc; lang=en" splits into "JSESSIONID=abc" and " lang=en", and the first
        // part yields "abc".
        private String getSessionValueFromCookie(String url) {
            if (sessionCookieValue == null) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(url);
                if (cookies != null) {
                    String[] cookieParts = cookies.split(";");
                    for (String cookiePart : cookieParts) {
                        String[] keyValue = cookiePart.split("=");
                        // cookies after the first are separated by "; "
                        if ("JSESSIONID".equals(keyValue[0].trim())) {
                            return keyValue[1];
                        }
                    }
                }
            }
            return sessionCookieValue;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checks run in order: the ask page, the my-bookings bypass, book now, then links to
            // the app's own site. Any other scheme (mailto:, tel: and so on), social link or
            // outside link is handed to the system.
            if (isWebUrl(url)) {
                if (isAskAirAsiaUrl(url)) {
                    // Returning false lets the WebView load the ask page itself, without the
                    // default parameters.
                    return false;
                }
                if (isMyBookingsSearchBypassUrl(url)) {
                    goToMyBookings();
                    return true;
                }
                if (isBookNowUrl(url)) {
                    // If the URL cannot be parsed as a URI, the error is logged and the URL falls
                    // through to the checks below.
                    try {
                        goToSearchCriteriaActivity(url);
                        return true;
                    } catch (URISyntaxException e) {
                        Ln.w(e);
                    }
                }
                if (!isSocialOrExternalLink(url)) {
                    // Cancels the original load and loads the same URL again with the default
                    // parameters appended.
                    view.loadUrl(getUrlWithParams(url));
                    return true;
                }
            }
            doDefaultAndroidAction(url);
            return true;
        }

        private void goToMyBookings() {
            Intent intent = new Intent(WebWrapper.this, MyBookingBookingInfoActivity.class);
            startActivity(intent);
        }

        // For a query "dep=A&arr=B&depdate=D", the extras are dep=A, arr=B and depdate=D. Other
        // parameters are ignored, and a missing one is simply not set.
        private void goToSearchCriteriaActivity(String url) throws URISyntaxException {
            Intent intent = new Intent(WebWrapper.this, SearchCriteriaActivity.class);
            List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), "UTF-8");
            for (NameValuePair param : params) {
                if ("dep".equals(param.getName())) {
                    intent.putExtra("dep", param.getValue());
                }
                if ("arr".equals(param.getName())) {
                    intent.putExtra("arr", param.getValue());
                }
                if ("depdate".equals(param.getName())) {
                    intent.putExtra("depdate", param.getValue());
                }
            }
            startActivity(intent);
        }
    };

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The title reads "loading" during a load and switches back to the app name when
            // progress reaches 100.
            setTitle(R.string.loading);
            // WebView progress runs from 0 to 100, while window progress runs up to 10000.
            // Multiplying by 100 maps 100 to a full bar.
            setProgress(progress * 100);
            if (progress == 100) {
                setTitle(R.string.app_name);
            }
        }
    };

    private boolean isAskAirAsiaUrl(String url) {
        return url.startsWith(askAirAsiaPath);
    }

    private boolean isMyBookingsSearchBypassUrl(String url) {
        return url.startsWith(Configuration.get().getEndpoint() + myBookingsSearchBypassUrl);
    }

    private boolean isBookNowUrl(String url) {
        return url.startsWith(Configuration.get().getEndpoint() + bookNowUrl);
    }

    private boolean isWebUrl(String url) {
        return url.startsWith(HTTP_COLON) || url.startsWith(HTTPS_COLON);
    }

    private boolean isSocialOrExternalLink(String url) {
        return isSocialLink(url) || isExternalLink(url);
    }

    private boolean isSocialLink(String url) {
        // A plain substring test, so a social domain anywhere in the URL, query included, counts.
        return url.contains(getString(R.string.twitter_domain)) ||
                url.contains(getString(R.string.facebook_domain)) ||
                url.contains(getString(R.string.linkedin_domain));
    }

    private boolean isExternalLink(String url) {
        String endPoint = Configuration.get().getEndpoint();
        // https: is rewritten to http: before the prefix test, so a page reached over https still
        // counts as internal when the endpoint is written with http:.
        if (!url.replace(HTTPS_COLON, HTTP_COLON).startsWith(endPoint)) {
            return true;
        }
        return false;
    }

    private String getUrlWithParams(String url) {
        StringBuilder sb = new StringBuilder(url);
        try {
            URL parsedUrl = new URL(url);
            String pageUrlQuery = parsedUrl.getQuery();
            if (pageUrlQuery == null) {
                sb.append("?");
            } else {
                sb.append("&");
            }
            Map<String, String> defaultWebParams = Configuration.get().getDefaultWebParameters();
            int i = 0;
            for (Map.Entry<String, String> pair : defaultWebParams.entrySet()) {
                // A key that already appears in the query as "key=" is left out, so the page's own
                // value wins.
                if (pageUrlQuery != null && pageUrlQuery.contains(pair.getKey() + "=")) {
                    continue;
                }
                sb.append(pair.getKey()).append("=").append(pair.getValue());
                if (i != defaultWebParams.size() - 1) {
                    sb.append("&");
                    i++;
                }
            }
        } catch (MalformedURLException e) {
            Ln.w(e);
        }
        return sb.toString();
    }

    public void fetchBarcodes() {
        // Runs on the UI thread through the check-in handler. sessionCookieValue may still be null
        // if no session cookie was found.
        barcodeService.retrieveBarcodesForStorage(callbackOnRetrieveBarcodes, sessionCookieValue);
    }

    private void fetchBooking() {
        storedBookingService.retrieveBookingForStorage(callbackOnRetrieveBookings, sessionCookieValue);
    }

    private void doDefaultAndroidAction(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Ln.w(e);
        }
    }

    /**
     * Result of the barcode download: on success the barcodes are stored and the user is notified;
     * on error the exception goes to handleException and is logged.
     */
    private AsyncCallbackAdapter<List<Barcode>> callbackOnRetrieveBarcodes = new AsyncCallbackAdapter<List<Barcode>>() {

        @Override
        public void onSuccess(List<Barcode> result) {
            barcodeService.storeBarcodesAndNotifyUser(WebWrapper.this, result);
            Ln.i("Barcode(s) downloaded");
        }

        @Override
        public void onError(Throwable exception) {
            handleException(exception);
            Ln.w(exception);
        }
    };

    /**
     * The same pattern as the barcode callback, for bookings fetched with the session value.
     */
    private AsyncCallbackAdapter<List<Booking>> callbackOnRetrieveBookings = new AsyncCallbackAdapter<List<Booking>>() {

        @Override
        public void onSuccess(List<Booking> result) {
            storedBookingService.storeBookingsAndNotifyUser(WebWrapper.this, result);
            Ln.i("Booking(s) downloaded");
        }

        @Override
        public void onError(Throwable exception) {
            handleException(exception);
            Ln.w(exception);
        }
    };

    /**
     * Methods called by page script, on a thread other than the UI thread. Each one acts only
     * while isAppPage holds. Most post an empty message to a handler, so the work runs on the UI
     * thread.
     */
    class AirAsiaJavascriptInterface {

        private Handler checkInConfirmationHandler;
        private Handler bookingConfirmationHandler;
        private Handler myAccountPageHandler;
        private Handler homePageHandler;
        private Handler externalLinkHandler;

        /**
         * The constructor runs inside initWebView on the UI thread, so each Handler is bound to
         * the main looper.
         */
        public AirAsiaJavascriptInterface() {
            checkInConfirmationHandler = getCheckInConfirmationHandler();
            bookingConfirmationHandler = getBookingConfirmationHandler();
            myAccountPageHandler = getMyAccountPageHandler();
            homePageHandler = getHomePageHandler();
            externalLinkHandler = getExternalLinkHandler();
        }

        public void fetchBarcodes() {
            if (isAppPage()) {
                checkInConfirmationHandler.sendEmptyMessage(0);
            }
        }

        public void fetchBooking() {
            if (isAppPage()) {
                bookingConfirmationHandler.sendEmptyMessage(0);
            }
        }

        public void goToMyAccountPage() {
            if (isAppPage()) {
                myAccountPageHandler.sendEmptyMessage(0);
            }
        }

        public void goToHomePage() {
            if (isAppPage()) {
                homePageHandler.sendEmptyMessage(0);
            }
        }

        /**
         * Unlike the other methods, this one starts the ACTION_VIEW intent directly rather than
         * through a handler.
         */
        public void openLink(final String url) {
            if (isAppPage()) {
                doDefaultAndroidAction(url);
            }
        }

        /**
         * The url argument is not read. The call only posts the message that turns the WebView
         * background transparent.
         */
        public void isExternalLink(final String url) {
            if (isAppPage()) {
                externalLinkHandler.sendEmptyMessage(0);
            }
        }

        private boolean isAppPage() {
            // pageUrl is copied once into a local, so the null test and the external test see the
            // same value. Before any page has started, no call is allowed.
            String url = pageUrl;
            return url != null && !WebWrapper.this.isExternalLink(url);
        }

    }

    private Handler getCheckInConfirmationHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                fetchBarcodes();
            }
        };
    }

    private Handler getBookingConfirmationHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                fetchBooking();
            }
        };
    }

    private Handler getMyAccountPageHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                goToMyAccount();
            }

            private void goToMyAccount() {
                Intent intent = new Intent(getApplicationContext(), MyAccountActivity.class);
                // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP
                // removes screens above an existing MyAccountActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getApplicationContext().startActivity(intent);
            }
        };
    }

    private Handler getHomePageHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                goToHome();

            }
        };
    }

    private Handler getExternalLinkHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                switchWebviewBackgroundColor(Color.TRANSPARENT);
            }
        };
    }

    protected void switchWebviewBackgroundColor(int color) {
        // Skips setBackgroundColor when the colour is unchanged.
        if (webviewBackgroundColor != color) {
            webviewBackgroundColor = color;
            webView.setBackgroundColor(color);
        }
    }

    private void goToHome() {
        // The same flags as the my-account handler: NEW_TASK because the application context
        // starts the activity, and CLEAR_TOP to return to an existing home screen.
        Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplicationContext().startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that its window does not outlive the
        // activity.
        hideProgressDialog();
        super.onDestroy();
        // The WebView is destroyed and its reference cleared once the activity is torn down.
        if (webView != null) {
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }
}
