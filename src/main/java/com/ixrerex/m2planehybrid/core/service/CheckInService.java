/*
 * Declares the check-in operations, each answered through an AsyncCallback: a search by PNR and
 * departure IATA code, recording segment selections and contact details, and a check-in that
 * yields barcodes.
 */
package com.ixrerex.m2planehybrid.core.service;

import com.ixrerex.m2planehybrid.core.model.Barcode;
import com.ixrerex.m2planehybrid.core.model.CheckInSearchResult;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;

import java.util.List;
import java.util.Map;

public interface CheckInService {

	void retrieveCheckInSearch(String pnr, String departureIata, AsyncCallback<CheckInSearchResult> callback);

	void recordFlightSelectionDetails(Map<Integer,String> segments, AsyncCallback<Boolean>callback);

	void recordMobileAndEmailDetails(String mobile, String email, AsyncCallback<Boolean> callback);

	void checkIn(AsyncCallback<List<Barcode>> callback);

}
