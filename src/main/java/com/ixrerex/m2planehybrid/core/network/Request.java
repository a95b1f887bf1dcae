package com.ixrerex.m2planehybrid.core.network;

import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A remote request that can be executed on background.
 * 
 * @param <T>
 */
public abstract class Request<T> {

	
	/**
	 * Milliseconds: seven days.
	 */
	public static long DEFAULT_CACHE_EXPIRY = DateUtils.WEEK_IN_MILLIS;
	
	/**
	 * Stays 0 unless a constructor taking an expiry or (cancelable, cacheKey) sets it.
	 */
	protected long cacheExpiry;
    
	/**
	 * Only the no-argument constructor creates this map. addParameter and addParameters need it to
	 * be non-null.
	 */
	protected Map<String,String> parameters;

    /**
     * Identifies this request while caching
     */
    protected String cacheKey;

	/**
	 * GetRequest sets this to true.
	 */
	protected boolean backgroundRequest = false;
	protected boolean cancelable = true;
    protected String message;
	
	public Request() {
		parameters = new HashMap<String, String>();
	}
	
    public Request(String message, boolean cancelable) {
        this.cancelable = cancelable;
        this.message = message;
    }

	public Request(boolean cancelable) {
		this.cancelable = cancelable;
	}	
	
	public Request(boolean cancelable, String cacheKey, long cacheExpiry) {
		this.cancelable = cancelable;
		this.cacheKey = cacheKey;
        this.cacheExpiry = cacheExpiry;
	}

    public Request(boolean cancelable, String cacheKey, long cacheExpiry, String message) {
        this.cancelable = cancelable;
        this.cacheKey = cacheKey;
        this.cacheExpiry = cacheExpiry;
        this.message = message;
    }

    public Request(boolean cancelable, String cacheKey, String message) {
        this.cancelable = cancelable;
        this.cacheKey = cacheKey;
        this.message = message;
    }
	
	public Request(boolean cancelable, String cacheKey) {
		// Given only a cache key, the request uses the seven-day default.
		this(cancelable, cacheKey, DEFAULT_CACHE_EXPIRY);
	}

	/**
	 * Return the key used to identify this request
	 * 
	 * @return key
	 */
	public String getCacheKey() {
		return cacheKey;
	}

    public long getCacheExpiry(){
        return cacheExpiry;
    }

	/**
	 * If the user await for the server response as blocking or non blocking
	 */
	public boolean isBackgroundRequest() {
		return backgroundRequest;
	}			

	public boolean isCancelable() {
		return cancelable;
	}
	
	/**
	 * Use a parameter for building the request
	 * 
	 * @param name
	 * @param value
	 */
	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}
	
	public void addParameters(Map<String, String> params){
		// Overwrites equal keys. Passing a null map throws NullPointerException.
		parameters.putAll(params);
	}

	/**
	 * Get a text for describing what the user should expect to wait for this
	 * request to be completed
	 * 
	 * @return message
	 */
	public String getMessage() {
	    return message;
	}
	
	public abstract T execute() throws Exception;
}
