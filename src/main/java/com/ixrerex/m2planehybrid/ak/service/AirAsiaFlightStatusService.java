/*
 * Asks the server about flight status in two ways, by flight number with its operating airline or
 * by departure and arrival airports, and loads the option lists used to fill in those searches.
 * Each public method wraps its inputs in a request object and hands it to requestHandler, which
 * returns the parsed result through the callback. Both searches call the same validation endpoint
 * with "fnl=Submit" and the departure date in milliseconds, and they differ only in their other
 * fields. Their replies go through EmptyResponseParser, so callers get a Boolean rather than
 * status details, while the options request parses its reply with FlightStatusOptionsParser.
 */
package com.ixrerex.m2planehybrid.ak.service;

import com.google.inject.internal.Maps;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.xml.EmptyResponseParser;
import com.ixrerex.m2planehybrid.ak.xml.FlightStatusOptionsParser;
import com.ixrerex.m2planehybrid.core.model.FlightStatusOptions;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.BaseServerRequest;
import com.ixrerex.m2planehybrid.core.network.GetRequest;
import com.ixrerex.m2planehybrid.core.network.Request;
import com.ixrerex.m2planehybrid.core.service.AbstractAsyncService;
import com.ixrerex.m2planehybrid.core.service.FlightStatusService;
import com.ixrerex.m2planehybrid.core.xml.Parser;

import java.io.InputStream;
import java.util.Map;

import roboguice.inject.InjectResource;

public class AirAsiaFlightStatusService extends AbstractAsyncService implements FlightStatusService {

	/**
	 * Shared by the by-flight and by-route searches; only the parameters tell the server which
	 * search is meant.
	 */
	@InjectResource(R.string.flight_status_search_validation_url)
	private String flightStatusSearchUrl;
	/**
	 * Endpoint for the options list that FlightStatusOptionsParser reads.
	 */
	@InjectResource(R.string.flight_status_airline_codes_url)
	private String airlineCodeUrl;

	@Override
	public void retrieveFlightStatusByFlight(String departureDateInMillis, String flightNumber, String airlineCode,
			AsyncCallback<Boolean> callback) {
		// The date stays a string of milliseconds and is passed through unchanged.
		requestHandler.execute(new GetFlightStatusByFlightRequest(true, null, departureDateInMillis, flightNumber,
				airlineCode), callback);
	}

	@Override
	public void retrieveFlightStatusByRoute(String departureDateInMillis, String departureAirport, String arrivalAirport,
			AsyncCallback<Boolean> callback) {
		requestHandler.execute(new GetFlightStatusByRouteRequest(true, null, departureDateInMillis, departureAirport,
				arrivalAirport), callback);
	}

	@Override
	public void retrieveFlightStatusOptions(AsyncCallback<FlightStatusOptions> callback) {
		// Takes no input; the same request shape is built on every call.
		requestHandler.execute(new GetFlightStatusOptions(true, null), callback);
	}

    private class GetFlightStatusOptions extends BaseServerRequest<FlightStatusOptions> {

		public GetFlightStatusOptions(boolean cancellable, String cacheKey) {
			super(cancellable, cacheKey);
		}

		@Override
		protected Parser<FlightStatusOptions> getParser() {
			return new FlightStatusOptionsParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(airlineCodeUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			// Returns an empty map rather than null, so the request goes out with no query fields.
			return Maps.newHashMap();
		}
	}

    private class GetFlightStatusByRouteRequest extends BaseServerRequest<Boolean> {

		/**
		 * Short field names the server expects for the route search.
		 */
		private static final String DEPARTURE_AIRPORT_PARAM = "dep";
		private static final String ARRIVAL_AIRPORT_PARAM = "arr";

		private String departureDateInMillis;
		private String departureAirport;
		private String arrivalAirport;

		public GetFlightStatusByRouteRequest(boolean cancellable, String cacheKey, String departureDateInMillis,
				String departureAirport, String arrivalAirport) {
			super(cancellable, cacheKey);
			this.departureDateInMillis = departureDateInMillis;
			this.departureAirport = departureAirport;
			this.arrivalAirport = arrivalAirport;
		}

		@Override
		protected Parser<Boolean> getParser() {
			// Only a Boolean comes back, so the caller learns from the reply alone whether the
			// search went through.
			return new EmptyResponseParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(flightStatusSearchUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			Map<String, String> parameters = Maps.newHashMap();
			// Fixed submit field, also sent by the by-flight search.
			parameters.put("fnl", "Submit");
			parameters.put("departureDateInMilliseconds",
					departureDateInMillis);
			// Airports go out exactly as given; nothing here checks that they differ or are valid
			// codes.
			parameters.put(DEPARTURE_AIRPORT_PARAM, departureAirport);
			parameters.put(ARRIVAL_AIRPORT_PARAM, arrivalAirport);
			return parameters;
		}
	}

    /**
     * Same endpoint, parser and date handling as the route search, but keyed by flight.
     */
    private class GetFlightStatusByFlightRequest extends BaseServerRequest<Boolean> {
		private String departureDateInMillis;
		private String flightNumber;
		private String airlineCode;

		public GetFlightStatusByFlightRequest(boolean cancellable, String cacheKey, String departureDateInMillis,
				String flightNumber, String airlineCode) {
			super(cancellable, cacheKey);
			this.departureDateInMillis = departureDateInMillis;
			this.flightNumber = flightNumber;
			this.airlineCode = airlineCode;
		}

		@Override
		protected Parser<Boolean> getParser() {
			return new EmptyResponseParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(flightStatusSearchUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			Map<String, String> parameters = Maps.newHashMap();
			parameters.put("fnl", "Submit");
			parameters.put("departureDateInMilliseconds",
					departureDateInMillis);
			parameters.put("flightNumber", flightNumber);
			// The airline code goes out under "operatedBy", not under a field named after the
			// code.
			parameters.put("operatedBy", airlineCode);
			return parameters;
		}

	}
}
