package com.ixrerex.m2planehybrid.core.service;

import com.ixrerex.m2planehybrid.core.network.AsyncCallback;

/**
 * MyBookings Service
 * 
 *
 */
public interface MyBookingsService{

	/**
	 * Call the MyBookings JSON to check if there are any matching bookings associated to the given values.
	 */
	void hasMatchingBooking(String email, String pnr, String departureIata, String departureDate, AsyncCallback<Boolean> callback) ;
	
}
