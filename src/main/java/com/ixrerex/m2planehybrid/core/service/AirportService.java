package com.ixrerex.m2planehybrid.core.service;

import com.ixrerex.m2planehybrid.core.model.AirportModel;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;

/**
 * Airport service
 * 
 */
public interface AirportService {
	
	/**
	 * Synchronized retrieve an Airport Model from cache. If not, an Async web service is scheduled.
	 * 
	 * @param callback The callback which will receive the request [if spawned] response 
	 */
	public void getAirports(AsyncCallback<AirportModel> callback);

	/**
	 * Synchronized retrieve an Airport Model from cache. If not, an Async web service is scheduled.
	 * 
	 * @param callback The callback which will receive the request [if spawned] response 
	 * @param isCancellable Passed on as the request's cancelable flag.
	 */
	public void getAirports(AsyncCallback<AirportModel> callback, boolean isCancellable);
}
