package com.ixrerex.m2planehybrid.core.network;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * HTTP access with a cookie-backed server session and shared request parameters.
 */
public interface ConnectionHandler {
    /**
     * Cookie name that carries the server session. getSessionId and clearSession read and remove
     * it.
     */
    String JSESSIONID = "JSESSIONID";
    
	public String getSessionId();
	
	/**
	 * Cleans up session from cache
	 */
	public void clearSession();
	
	/**
	 * Adds a custom header to the HTTP Request
	 * 
	 * @param key
	 * @param value
	 */
	public void setCustomHeader(String key, String value);
	
	/**
	 * Adds or updates a request parameter if value param is not null,
	 * otherwise, it removes the request parameter
	 * 
	 * @param name
	 * @param value
	 */
	public void setRequestParameter(String name, String... value);
	
	/**
	 * Stores a session cookie for the given session
	 * 
	 * @param cookieSessionId Session identifier
	 */
	public void setSessionId(String cookieSessionId);
	
	/**
	 * Executes a get request with the specified url
	 * 
	 * @param url
	 * @param parameters
	 * @return  stream
	 * @throws Exception
	 */
	public InputStream get(String url, Map<String, String> parameters) throws Exception;
	
	
	/**
	 * Returns a list of active Cookies
	 * 
	 * @return cookies
	 */
	public List<Cookie> getCookies();
	
	/**
	 * @return the endpointURL
	 */
	public String getEndpointURL();
}
