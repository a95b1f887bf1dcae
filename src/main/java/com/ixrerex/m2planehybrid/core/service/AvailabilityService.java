/*
 * Declares flight availability lookups whose results arrive through an AsyncCallback, alongside
 * methods that record the search criteria and the departure and return selections, and synchronous
 * reads of recent search state.
 */
package com.ixrerex.m2planehybrid.core.service;

import com.ixrerex.m2planehybrid.core.model.Availability;
import com.ixrerex.m2planehybrid.core.model.JourneySelection;
import com.ixrerex.m2planehybrid.core.model.SearchCriteria;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;

import java.util.Date;

/**
 * Availability service
 * 
 */
public interface AvailabilityService {

	void getFlightAvailability(boolean returnJourney, Date departureDate, Date returnDate, AsyncCallback<Availability> callback);
	
	void recordSearchAndGetFlightAvailability(SearchCriteria searchCriteria, boolean returnJourney, AsyncCallback<Availability> callback);
	
	/**
	 * recordIsReturnFlight and the two getters return directly; the selection recorders report
	 * completion as a Boolean callback.
	 */
	void recordIsReturnFlight(boolean isReturnFlight);
	void recordReturnSelection(JourneySelection returnFlightDetails, AsyncCallback<Boolean> callback);
	void recordDepartureSelection(JourneySelection departureFlightDetails, AsyncCallback<Boolean> callback);
	
	boolean isRecentSearchReturnFlight();
	String[][] getRecentSearches();
}
