/*
 * Runs each step of online check-in as its own server request: searching for a booking by PNR and
 * departure airport, recording which passengers to check in on which flights, recording a mobile
 * number and email, and the final check-in that returns barcodes. Each public method builds a
 * request object and hands it to requestHandler, which delivers the parsed result to the caller's
 * callback. Each inner request names its endpoint through getRequest, a parser through getParser,
 * and its query fields through getParameters. The three record steps use EmptyResponseParser and
 * yield a Boolean, while search and check-in parse structured results.
 */
package com.ixrerex.m2planehybrid.ak.service;

import com.google.inject.internal.Maps;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.xml.BarcodeParser;
import com.ixrerex.m2planehybrid.ak.xml.CheckInSearchResultParser;
import com.ixrerex.m2planehybrid.ak.xml.EmptyResponseParser;
import com.ixrerex.m2planehybrid.core.model.Barcode;
import com.ixrerex.m2planehybrid.core.model.CheckInSearchResult;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.BaseServerRequest;
import com.ixrerex.m2planehybrid.core.network.GetRequest;
import com.ixrerex.m2planehybrid.core.network.Request;
import com.ixrerex.m2planehybrid.core.service.AbstractAsyncService;
import com.ixrerex.m2planehybrid.core.service.CheckInService;
import com.ixrerex.m2planehybrid.core.xml.Parser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import roboguice.inject.InjectResource;

@SuppressWarnings("PMD.GodClass")
public class AirAsiaCheckInService extends AbstractAsyncService implements CheckInService {

	/**
	 * Five endpoints come from string resources, one for each request type, and the inner classes
	 * read them through the enclosing instance.
	 */
	@InjectResource(R.string.checkin_search_url)
	private String checkInSearchUrl;

	@InjectResource(R.string.checkin_url)
	private String checkInUrl;

	@InjectResource(R.string.checkin_record_selected_flights_url)
	private String checkInRecordSelectedFlightsUrl;

	@InjectResource(R.string.checkin_record_passenger_details_url)
	private String checkInRecordPassengerDetailsUrl;

	@InjectResource(R.string.checkin_record_sms_and_email_url)
	private String checkInRecordSmsAndEmailUrl;

	@Override
	public void retrieveCheckInSearch(String pnr, String departureIata, AsyncCallback<CheckInSearchResult> callback) {
		requestHandler.execute(new GetCheckInSearchRequest(true, null, pnr, departureIata), callback);
	}

	@Override
	public void recordFlightSelectionDetails(Map<Integer, String> flightPassengerSelection,
			AsyncCallback<Boolean> callback) {
		// The selection map is passed by reference and is only read when the request builds its
		// parameters.
		requestHandler.execute(new RecordFlightSelectionDetailsRequest(true, null, flightPassengerSelection), callback);
	}

	@Override
	public void recordMobileAndEmailDetails(String mobile, String email, AsyncCallback<Boolean> callback) {
		requestHandler.execute(new RecordMobileAndEmailDetailsRequest(true, null, mobile, email), callback);
	}

	@Override
	public void checkIn(AsyncCallback<List<Barcode>> callback) {
		// No user data is passed; the request sends only its fixed parameters.
		requestHandler.execute(new CheckInRequest(true, null), callback);
	}

	/** Handles the search for a reservation matching a given PNR and departure city. */
    private class GetCheckInSearchRequest extends BaseServerRequest<CheckInSearchResult> {

		private static final String SEARCH_CRITERIA_PARAM = "checkInForm";
		private static final String SEARCH_CRITERIA_PARAM_VALUE = "true";

		private static final String ACCEPT_TERMS_PARAM = "checkInRequest";
		private static final String ACCEPT_TERMS_PARAM_VALUE = "Continue";

		private static final String PNR_PARAM = "reservationNumber";
		private static final String DEPARTURE_PARAM = "departureCity";

		private String pnr;
		private String departureIata;

		/**
		 * The departure airport's code goes out under DEPARTURE_PARAM.
		 */
		public GetCheckInSearchRequest(boolean cancellable, String cacheKey, String pnr, String departureIata) {
			super(cancellable, cacheKey);
			this.pnr = pnr;
			this.departureIata = departureIata;
		}

		@Override
		protected Parser<CheckInSearchResult> getParser() {
			return new CheckInSearchResultParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(checkInSearchUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			// Maps.newHashMap gives a plain mutable HashMap, so this behaves like the new HashMap
			// used elsewhere.
			Map<String, String> inputParameters = Maps.newHashMap();
			inputParameters.put(PNR_PARAM, pnr);
			inputParameters.put(DEPARTURE_PARAM, departureIata);
			// Both fixed fields go out on every search, with their values sent as the strings
			// "true" and "Continue".
			inputParameters.put(SEARCH_CRITERIA_PARAM, SEARCH_CRITERIA_PARAM_VALUE);
			inputParameters.put(ACCEPT_TERMS_PARAM, ACCEPT_TERMS_PARAM_VALUE);
			return inputParameters;
		}
	}

	/** Records the user's passenger selections for their valid flights. */
    private class RecordFlightSelectionDetailsRequest extends BaseServerRequest<Boolean> {

		/**
		 * Format pattern for one selection key; a flight key of 3 becomes "checkInSelection[3]".
		 */
		private static final String CHECKIN_SELECTION_PARAM = "checkInSelection[%s]";
		private static final String CHECKIN_ACTION_PARAM = "&record-checkin";

		private Map<Integer, String> flightPassengerSelections;

		public RecordFlightSelectionDetailsRequest(boolean cancellable, String cacheKey,
				Map<Integer, String > flightPassengerSelection) {
			super(cancellable, cacheKey);
			this.flightPassengerSelections = flightPassengerSelection;
		}

		@Override
		protected Parser<Boolean> getParser() {
			return new EmptyResponseParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(checkInRecordSelectedFlightsUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			Map<String, String> inputParameters = new HashMap<String, String>();

			// Each map entry becomes one indexed parameter, so {0="A", 1="B"} yields
			// checkInSelection[0]=A and checkInSelection[1]=B. A null map throws at entrySet, and
			// an empty map leaves only the action field.
			Set<Entry<Integer, String>> entries = flightPassengerSelections.entrySet();
			for (Entry<Integer, String> selection : entries) {
				inputParameters.put(String.format(CHECKIN_SELECTION_PARAM, selection.getKey()), selection.getValue());

			}

			// The record checkin action.
			inputParameters.put(CHECKIN_ACTION_PARAM, "true");
			// For n selections the map holds n + 1 entries: the indexed selections plus the action
			// key with value "true".
			return inputParameters;
		}

	}

	/** Records the user's SMS and Email details. */
    private class RecordMobileAndEmailDetailsRequest extends BaseServerRequest<Boolean> {

		private static final String MOBILE_PARAM = "phoneNumber";
		private static final String EMAIL_PARAM = "emailAddress";

		private String mobile;
		private String email;

		public RecordMobileAndEmailDetailsRequest(boolean cancellable, String cacheKey,
				String mobile, String email) {
			super(cancellable, cacheKey);
			this.mobile = mobile;
			this.email = email;
		}

		@Override
		protected Parser<Boolean> getParser() {
			return new EmptyResponseParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(checkInRecordSmsAndEmailUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			Map<String, String> inputParameters = Maps.newHashMap();

			// Mobile and email are sent exactly as given, with no validation or trimming.
			inputParameters.put(MOBILE_PARAM, mobile);
			inputParameters.put(EMAIL_PARAM, email);
			return inputParameters;
		}

	}


	/** Attempts to check in the user. Returns list of barcodes. */
    private class CheckInRequest extends BaseServerRequest<List<Barcode>> {

		/**
		 * Sent as tandc=ok on every check-in.
		 */
		private static final String ACCEPT_TERMS_PARAM = "tandc";
		private static final String ACCEPT_TERMS_PARAM_VALUE = "ok";

		public CheckInRequest(boolean cancellable, String cacheKey) {
			super(cancellable, cacheKey);
		}

		@Override
		protected Parser<List<Barcode>> getParser() {
			return new BarcodeParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(checkInUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			Map<String, String> inputParameters = Maps.newHashMap();
			inputParameters.put(ACCEPT_TERMS_PARAM, ACCEPT_TERMS_PARAM_VALUE);
			// Same fixed flag as the barcode download, and this request's reply is parsed with
			// BarcodeParser as well.
			inputParameters.put("bpEncryptedParams", "Yes");
			return inputParameters;
		}
	}
}
