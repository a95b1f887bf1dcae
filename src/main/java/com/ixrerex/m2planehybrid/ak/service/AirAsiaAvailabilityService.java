/*
 * Searches flight availability and records the user's search and fare choices on the server. It
 * also keeps the last few searched routes and the one-way or return choice in SharedPreferences.
 * Each server call is a BaseServerRequest subclass that supplies a URL from resources, a parser
 * and a parameter map, and it runs through requestHandler. recordSearchAndGetFlightAvailability
 * chains two calls: it records the criteria first and then fetches availability without dates, and
 * it stores the route locally. Recent routes live in one string that storeRecentSearch writes and
 * getRecentSearches parses.
 */
package com.ixrerex.m2planehybrid.ak.service;

import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.xml.AvailabilityParser;
import com.ixrerex.m2planehybrid.ak.xml.EmptyResponseParser;
import com.ixrerex.m2planehybrid.core.model.Availability;
import com.ixrerex.m2planehybrid.core.model.JourneySelection;
import com.ixrerex.m2planehybrid.core.model.SearchCriteria;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackChain;
import com.ixrerex.m2planehybrid.core.network.BaseServerRequest;
import com.ixrerex.m2planehybrid.core.network.GetRequest;
import com.ixrerex.m2planehybrid.core.network.Request;
import com.ixrerex.m2planehybrid.core.service.AbstractAsyncService;
import com.ixrerex.m2planehybrid.core.service.AvailabilityService;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;
import com.ixrerex.m2planehybrid.core.xml.Parser;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectResource;

public class AirAsiaAvailabilityService extends AbstractAsyncService implements AvailabilityService {

	/**
	 * Upper bound on remembered routes; storeRecentSearch keeps the new route plus at most
	 * MAX_NUM_RECENTS - 1 older ones.
	 */
	private static final int MAX_NUM_RECENTS = 3;
	private static final String RECENTS_PREF = "recent_search";
	private static final String RECENT_SEARCH_IS_RETURN_FLIGHT_PREF = "recent_search_is_return_flight";
	/**
	 * The stored form is origin|destination entries joined by colons, newest first, for example
	 * AAA|BBB:CCC|DDD.
	 */
	private static final String RECENT_SEARCH_IATA_SEPARATOR = "|";
	/**
	 * String.split takes a regex, and a bare | is alternation that matches the empty string, so
	 * splitting on it needs this character-class form.
	 */
	private static final String RECENT_SEARCH_IATA_SEPARATOR_REGEX = "[|]";
	private static final String RECENT_SEARCH_SEPARATOR = ":";

	@Inject
	SharedPreferences sharedPreferences;

	@InjectResource(R.string.record_search_criteria_url)
	private String recordCriteriaPath;

	@InjectResource(R.string.get_availability_url)
	private String getAvailabilityPath;

	@InjectResource(R.string.record_departure_flight_url)
	private String recordDeparture;

	@InjectResource(R.string.record_return_flight_url)
	private String recordReturn;

	@Override
	public void getFlightAvailability(boolean returnFlights, Date departureDate, Date returnDate, AsyncCallback<Availability> callback) {
		// Not cancellable; either date may be null, and a null date is left out of the query.
		requestHandler.execute(new GetAvailabilityRequest(false, returnFlights, departureDate, returnDate), callback);
	}

	@Override
	public void recordSearchAndGetFlightAvailability(SearchCriteria searchCriteria, boolean returnFlights, AsyncCallback<Availability> callback) {
		// Only the criteria request is executed here. The availability request, which carries no
		// dates, is given to AsyncCallbackChain together with requestHandler and the caller's
		// callback.
		requestHandler.execute(new RecordSearchCriteriaRequest(searchCriteria, true), new AsyncCallbackChain<>(requestHandler, new GetAvailabilityRequest(false, returnFlights), callback));
		// The route is stored right after the record request is submitted, not in a callback. A
		// null origin or destination throws here, after that request has already been handed over.
		storeRecentSearch(searchCriteria.getDepartureIata(), searchCriteria.getArrivalIata());
	}

	@Override
	public void recordDepartureSelection(JourneySelection selection, AsyncCallback<Boolean> callback) {
		requestHandler.execute(new RecordSelectionRequest(false, selection, false, null), callback);
	}

	@Override
	public void recordReturnSelection(JourneySelection selection, AsyncCallback<Boolean> callback) {
		// Same as recordDepartureSelection except that the request picks the return-flight URL.
		requestHandler.execute(new RecordSelectionRequest(true, selection, false, null), callback);
	}

	@Override
	public String[][] getRecentSearches() {
		String recents = sharedPreferences.getString(RECENTS_PREF, null);
		String[][] valuesToReturn;
		// A missing preference comes back as null, which yields an empty array.
		if (recents != null) {
			String[] storedValues = recents.split(RECENT_SEARCH_SEPARATOR);
			valuesToReturn = new String[storedValues.length][];
			int index = 0;
			for (String s : storedValues) {
				String[] airportValues = s.split(RECENT_SEARCH_IATA_SEPARATOR_REGEX);
				// Entries without exactly two parts are skipped. Because index only advances for
				// kept entries, kept routes stay packed at the front in stored order.
				if (airportValues.length == 2) {
					valuesToReturn[index++] = new String[] { airportValues[0], airportValues[1] };
				}
			}
		} else {
			valuesToReturn = new String[][] {};
		}
		return valuesToReturn;
	}

	private void storeRecentSearch(String origin, String destination) {
		// Both ends are required because they are written as they are into the stored string.
		if (origin == null || destination == null) {
			throw new IllegalArgumentException("Origin and destination cannot be null");
		}
		String recents = sharedPreferences.getString(RECENTS_PREF, null);
		StringBuilder sb = new StringBuilder();
		sb.append(origin).append(RECENT_SEARCH_IATA_SEPARATOR).append(destination);
		// The new route always goes first, and any older entries follow after a colon.
		if (recents != null) {
			sb.append(RECENT_SEARCH_SEPARATOR);
			String[] existingValues = recents.split(RECENT_SEARCH_SEPARATOR);
			// With three or more stored entries, only the two newest are kept. For existing
			// AAA|BBB:CCC|DDD:EEE|FFF and new GGG|HHH, the loop appends indices 0 and 1 with a
			// colon only after index 0, giving GGG|HHH:AAA|BBB:CCC|DDD.
			if (existingValues.length >= MAX_NUM_RECENTS) {
				for (int i = 0; i < MAX_NUM_RECENTS - 1; i++) {
					sb.append(existingValues[i]);
					if (i != MAX_NUM_RECENTS - 2) {
						sb.append(RECENT_SEARCH_SEPARATOR);
					}
				}
			} else {
				// With fewer than three stored entries, the whole old string is appended, so the
				// result has at most three entries.
				sb.append(recents);
			}
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// commit writes synchronously, and its boolean result is ignored.
		editor.putString(RECENTS_PREF, sb.toString()).commit();
	}

	@Override
	public boolean isRecentSearchReturnFlight() {
		// Defaults to false when recordIsReturnFlight has never been called.
		return sharedPreferences.getBoolean(RECENT_SEARCH_IS_RETURN_FLIGHT_PREF, false);
	}

	@Override
	public void recordIsReturnFlight(boolean returnSelected) {
		sharedPreferences.edit().putBoolean(RECENT_SEARCH_IS_RETURN_FLIGHT_PREF, returnSelected).commit();
	}

	class RecordSearchCriteriaRequest extends BaseServerRequest<Boolean> {

		protected static final String PARAM_NUM_ADULTS = "numberOfAdults";
		protected static final String PARAM_NUM_INFANTS = "numberOfInfants";
		protected static final String PARAM_DEP_DATE = "departureDate";
		protected static final String PARAM_RET_DATE = "returnDate";
		protected static final String PARAM_ARR_IATA = "arrivalAirportIataCode";
		protected static final String PARAM_DEP_IATA = "departureAirportIataCode";
		protected static final String PARAM_TICKET_TYPE = "ticketType";
		protected static final String RETURN_TICKET = "2";
		protected static final String ONE_WAY_TICKET = "1";

		private SearchCriteria criteria;

		public RecordSearchCriteriaRequest(SearchCriteria criteria, boolean isCancellable) {
			super(isCancellable, null);
			this.criteria = criteria;
		}

		@Override
		protected Parser<Boolean> getParser() {
			return new EmptyResponseParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(recordCriteriaPath, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put(PARAM_DEP_IATA, criteria.getDepartureIata());
			parameters.put(PARAM_ARR_IATA, criteria.getArrivalIata());
			parameters.put(PARAM_DEP_DATE, DateUtils.getShortDate(criteria.getDepartureDate()));
			parameters.put(PARAM_NUM_INFANTS, "" + criteria.getNumInfants());
			parameters.put(PARAM_NUM_ADULTS, "" + criteria.getNumAdults());
			// Return trips send the return date and ticket type 2; one-way trips send type 1 and
			// no return date.
			if (!criteria.isOneWay()) {
				parameters.put(PARAM_RET_DATE, DateUtils.getShortDate(criteria.getReturnDate()));
				parameters.put(PARAM_TICKET_TYPE, RETURN_TICKET);
			} else {
				parameters.put(PARAM_TICKET_TYPE, ONE_WAY_TICKET);
			}
			return parameters;
		}
	}

	class GetAvailabilityRequest extends BaseServerRequest<Availability> {

		protected static final String DEP_WINDOW_PARAM = "departureTimeWindow";
		protected static final String RET_WINDOW_PARAM = "returnTimeWindow";
		protected static final String RET_DATE_PARAM = "returnDate";
		protected static final String DEP_DATE_PARAM = "departureDate";
		protected static final String RETURN_PAGE_PARAM = "isReturnPage";
		private boolean isReturnFlight;
		private Date returnDate;
		private Date departureDate;

		/**
		 * Used by the chained search, where no dates are sent and only isReturnPage goes to the
		 * server.
		 */
		public GetAvailabilityRequest(boolean isCancellable, boolean returnFlight) {
			super(isCancellable, null);
			this.isReturnFlight = returnFlight;
		}

		public GetAvailabilityRequest(boolean isCancellable, boolean returnFlight, Date departureDate, Date returnDate) {
			this(isCancellable, returnFlight);
			this.returnDate = returnDate;
			this.departureDate = departureDate;
		}

		@Override
		protected Parser<Availability> getParser() {
			return new AvailabilityParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(getAvailabilityPath, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			Map<String, String> parameters = new HashMap<String, String>();
			// Sent as the string true or false.
			parameters.put(RETURN_PAGE_PARAM, Boolean.toString(isReturnFlight));
			// A date is sent only when it is set, and each date that is sent is paired with an
			// ANYTIME time window.
			if (departureDate != null) {
				parameters.put(DEP_DATE_PARAM, DateUtils.getShortDate(departureDate));
				parameters.put(DEP_WINDOW_PARAM, "ANYTIME");
			}
			if (returnDate != null) {
				parameters.put(RET_DATE_PARAM, DateUtils.getShortDate(returnDate));
				parameters.put(RET_WINDOW_PARAM, "ANYTIME");
			}
			return parameters;
		}

	}

	private class RecordSelectionRequest extends BaseServerRequest<Boolean> {

		protected static final String PARAM_SEL_FARE_CLASS = "selFareClassLevel";
		protected static final String PARAM_SEL_FARE = "selFare";
		protected static final String PARAM_SEL_FLIGHT = "selFlight";
		protected static final String PARAM_SEL_FARE_GROUP = "selFareGroup";

		private JourneySelection selection;
		private String url;

		public RecordSelectionRequest(boolean returnFlight, JourneySelection selection, boolean isCancellable, String cacheKey) {
			super(isCancellable, cacheKey);
			// The URL is chosen once here from the return flag; the rest of the request is the
			// same for both legs.
			url = returnFlight ? recordReturn : recordDeparture;
			this.selection = selection;
		}

		@Override
		protected Parser<Boolean> getParser() {
			return new EmptyResponseParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(url, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put(PARAM_SEL_FLIGHT, "" + selection.getJourneyIndex());
			// The fare group is always sent, with an empty value.
			parameters.put(PARAM_SEL_FARE_GROUP, "");
			parameters.put(PARAM_SEL_FARE, selection.getFareCode());
			parameters.put(PARAM_SEL_FARE_CLASS, "" + selection.getFareClassLevel());
			return parameters;
		}
	}
}
