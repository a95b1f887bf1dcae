/*
 * Sends HTTP GET requests to the configured endpoint through one shared Apache HttpClient and
 * returns the response body stream. get first reads the endpoint and merges the default API
 * parameters into the caller's map. It then builds the query from the stored parameters followed
 * by that map, adds the fixed and custom headers, and executes with a context holding this
 * handler's cookie store. Finally it checks the status before returning the body. Client, context,
 * cookies, stored parameters and headers are shared by every call on one instance, so each setting
 * and the setSessionId cookie apply to all later requests.
 */
package com.ixrerex.m2planehybrid.core.network;

import android.content.res.Resources;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.common.Configuration;
import com.ixrerex.m2planehybrid.core.exceptions.ConnectionTimeoutException;
import com.ixrerex.m2planehybrid.core.exceptions.ParserException;
import com.ixrerex.m2planehybrid.core.exceptions.ServerMaintenanceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.AllClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.apache.http.util.EntityUtils;

import roboguice.inject.InjectResource;
import roboguice.util.Ln;

public class ConnectionHandlerImpl implements ConnectionHandler {

    private static final String ACCEPT_TYPE = "text/xml";
    private static final String USER_AGENT = "Java/HttpClient";

    /**
     * Read from resources on injection. Each get applies them to the shared client only when they
     * are above zero; otherwise the client keeps its own timeouts.
     */
    @InjectResource(R.integer.connection_timeout)
    int connectTimeout;
    @InjectResource(R.integer.socket_timeout)
    int readTimeout;
    @Inject
    Provider<Resources> resourcesProvider;

    private String endpoint;

    protected final CookieStoreImpl cookieStore = new CookieStoreImpl();

    /**
     * Insertion-ordered map from a name to its list of values. Each value becomes its own query
     * pair, and a stored name wins over the caller's entry of the same name.
     */
    protected final Map<String, List<String>> requestParameters = new LinkedHashMap<String, List<String>>();
    protected final Map<String, String> customHeaders = new LinkedHashMap<String, String>();

    protected final DefaultHttpClient httpClient = new DefaultHttpClient();

    protected final HttpContext httpContext = new SyncBasicHttpContext(new BasicHttpContext());

    /**
     * Registering the cookie store in the context is what makes cookies from responses and from
     * setSessionId go out with later requests on this handler.
     */
    public ConnectionHandlerImpl() {
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
    }

    public String getEndpointURL() {
        return Configuration.get().getEndpoint();
    }

    @Override
    public void setCustomHeader(String key, String value) {
        customHeaders.put(key, value);
    }

    /**
     * A null array removes the name. Calling with no values at all stores an empty list, which
     * sends nothing but still drops the caller's entry of that name. A single null value is sent
     * as the text null.
     */
    @Override
    public void setRequestParameter(String name, String... value) {
        if (value == null) {
            requestParameters.remove(name);
        } else {
            requestParameters.put(name, Arrays.asList(value));
        }
    }

    /**
     * addHeader appends rather than replaces, so a custom Accept or User-Agent header is sent
     * alongside the fixed one.
     */
    protected void prepareMessage(AbstractHttpMessage msg, URI uri) {
        msg.addHeader("Content-Type", "text/plain");
        msg.addHeader("Accept", ACCEPT_TYPE);
        msg.addHeader("User-Agent", USER_AGENT);

        if (customHeaders != null) {
            for (Map.Entry<String, String> header : customHeaders.entrySet()) {
                msg.addHeader(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Builds path?k=v&k=v from the values stored through setRequestParameter, then the caller
     * map's entries in its iteration order, each value URL-encoded as UTF-8 and a null value sent
     * as "null". Example: "/s" and {a="x y"} give "/s?a=x+y&http.protocol.cookie-policy=rfc2109".
     */
    private String prepareParameters(String path, Map<String, String> requestParams) throws UnsupportedEncodingException {
        if (connectTimeout > 0) {
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), connectTimeout);
        }
        if (readTimeout > 0) {
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), readTimeout);
        }
        httpClient.getParams().setParameter(AllClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        // This is written into the caller's map, which get has already filled with the default
        // parameters, so that map object grows on every call.
        requestParams.put("http.protocol.cookie-policy", "rfc2109");
        // A stored parameter is sent as one pair per value and replaces the caller's entry of the
        // same name, as the default parameters do.
        requestParams.keySet().removeAll(requestParameters.keySet());

        StringBuilder sb = new StringBuilder();
        sb.append(path).append("?");
        for (Map.Entry<String, List<String>> stored : requestParameters.entrySet()) {
            for (String value : stored.getValue()) {
                sb.append(stored.getKey()).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8")).append("&");
            }
        }
        // Each stored pair already ends in &, and the caller pairs are then joined by &, with no &
        // after the last one. Example: stored c=[x] and caller a=1 give path?c=x&, followed by a=1
        // and the cookie-policy pair in the caller map's own iteration order.
        Iterator<String> paramIter = requestParams.keySet().iterator();
        while (paramIter.hasNext()) {
            String currentParam = paramIter.next();
            sb.append(currentParam).append("=").append(URLEncoder.encode(String.valueOf(requestParams.get(currentParam)), "UTF-8"));
            if (paramIter.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    @Override
    public String getSessionId() {
        Cookie sessionCookie = cookieStore.getCookie(ConnectionHandler.JSESSIONID);
        return sessionCookie == null ? "" : sessionCookie.getValue();
    }

    @Override
    public void clearSession() {
        cookieStore.removeCookies(ConnectionHandler.JSESSIONID);
    }

    @Override
    public List<Cookie> getCookies() {
        return cookieStore.getCookies();
    }

    @Override
    public InputStream get(String url, Map<String, String> params) throws Exception {
        // Kept in a field so that updateSessionInCookieStore builds the cookie for the endpoint
        // used last.
        endpoint = getEndpointURL();
        // putAll overwrites, so a default parameter replaces a caller value of the same name, and
        // the caller's map is changed in place.
        addDefaultParams(params);

        try {
            // Endpoint and path are joined as plain text with nothing inserted between them; a
            // result that is not a valid URI surfaces as ParserException.
            URI uri = new URI(endpoint + prepareParameters(url, params));
            Ln.d(uri.toString());
            HttpGet get = new HttpGet(uri);
            prepareMessage(get, uri);
            HttpResponse response = httpClient.execute(host(uri), get, httpContext);

            assertResponse(response);

            // The body is returned unread, so the caller must read or close it to release the
            // connection.
            return response.getEntity().getContent();

        } catch (URISyntaxException use) {
            throw new ParserException(use.getMessage());
        } catch (ConnectTimeoutException cte) {
            throw new ConnectionTimeoutException(cte.getMessage());
        } catch (SocketTimeoutException ste) {
            throw new ConnectionTimeoutException(ste.getMessage());
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The application requires some default parameters to be added to the
     * apiParameters
     *
     * @param params
     */
    private void addDefaultParams(Map<String, String> params) {
        params.putAll(Configuration.get().getDefaultApiParameters());
    }

    protected void assertResponse(HttpResponse response) throws Exception {

        // Only 200 passes. 512 becomes ServerMaintenanceException, and any other code becomes an
        // IOException; for example, 404 gives the message Invalid HTTP Response code: 404.
        int responseCode = response.getStatusLine().getStatusCode();
        // An answer that goes to no parser is read here, which frees its connection for the next
        // request.
        if (responseCode != 200) {
            EntityUtils.consumeQuietly(response.getEntity());
        }

        switch (responseCode) {
            case 200:
                break;
            case 512:
                throw new ServerMaintenanceException();
            default:
                throw new IOException("Invalid HTTP Response code: " + responseCode);
        }
    }

    protected HttpHost host(URI uri) {
        return new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
    }

    @Override
    public void setSessionId(String cookieValue) {
        // A malformed endpoint is only logged as a warning: no cookie is stored and the caller
        // gets no error.
        try {
            updateSessionInCookieStore(cookieValue);
        } catch (MalformedURLException e) {
            Ln.w(e);
        }
    }

    /**
     * Creates a *valid* Cookie object and stores it into this
     * handler's CookieStore
     *
     * @param cookieValue JSESSIONID cookie value as provided by the server
     * @throws MalformedURLException
     */
    private void updateSessionInCookieStore(String cookieValue) throws MalformedURLException {

        //set end point if not set by default
        if (endpoint == null) {
            // Before any get has run, the field is still null, so the endpoint is read from
            // Configuration here.
            endpoint = Configuration.get().getEndpoint();
        }

        BasicClientCookie cookie = new BasicClientCookie(ConnectionHandler.JSESSIONID, cookieValue);

        // Domain and path come from the endpoint, so for an endpoint with host h and path /app the
        // cookie matches host h under /app.
        URL url = new URL(endpoint);
        cookie.setDomain(url.getHost());
        cookie.setPath(url.getPath());

        // The cookie expires one hour after this call, by the device clock.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 1);
        cookie.setExpiryDate(calendar.getTime());

        cookieStore.addCookie(cookie);

    }

}
