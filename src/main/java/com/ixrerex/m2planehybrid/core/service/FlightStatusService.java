package com.ixrerex.m2planehybrid.core.service;

import com.ixrerex.m2planehybrid.core.model.FlightStatusOptions;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;

/**
 * Flight Status service
 * 
 */
public interface FlightStatusService {
	
	/**
	 * Synchronized retrieve to the service
	 * 
	 * @param callback The callback which will receive the request Async response 
	 */
	public void retrieveFlightStatusOptions(AsyncCallback<FlightStatusOptions> callback);
	
	/**
	 * Synchronized retrieve to a flight status demo result. 
	 * 
	 * @param callback The callback which will receive the request Async response 
	 */
	public void retrieveFlightStatusByFlight(String departureDateInMillis, String flightNumber, String airlineCode, AsyncCallback<Boolean> callback);
	
	/**
	 * Synchronized retrieve to a flight status demo result. 
	 * 
	 * @param callback The callback which will receive the request Async response 
	 */
	public void retrieveFlightStatusByRoute(String departureDateInMillis, String departureAirport, String arrivalAirport, AsyncCallback<Boolean> callback);

}
