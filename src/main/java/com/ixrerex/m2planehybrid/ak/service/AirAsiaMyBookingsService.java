/*
 * Checks whether a booking exists for a given email, PNR, departure airport and departure date.
 * hasMatchingBooking wraps these values in a GET request to the bookings validation endpoint and
 * hands it to requestHandler. The reply goes through EmptyResponseParser, so the callback receives
 * a Boolean rather than booking details.
 */
package com.ixrerex.m2planehybrid.ak.service;

import com.google.inject.internal.Maps;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.xml.EmptyResponseParser;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.BaseServerRequest;
import com.ixrerex.m2planehybrid.core.network.GetRequest;
import com.ixrerex.m2planehybrid.core.network.Request;
import com.ixrerex.m2planehybrid.core.service.AbstractAsyncService;
import com.ixrerex.m2planehybrid.core.service.MyBookingsService;
import com.ixrerex.m2planehybrid.core.xml.Parser;

import java.io.InputStream;
import java.util.Map;

import roboguice.inject.InjectResource;

public class AirAsiaMyBookingsService extends AbstractAsyncService implements MyBookingsService {

	/**
	 * Endpoint read from a string resource and used only by the inner request.
	 */
	@InjectResource(R.string.my_bookings_search_validation_url)
	private String myBookingsSearchUrl;

	@Override
	public void hasMatchingBooking(String email, String pnr, String departureIata, String departureDate,
			AsyncCallback<Boolean> callback) {
		// The request is cancellable and has no cache key, so it is built fresh on every call.
		requestHandler.execute(new GetMyBookingsSearchRequest(true, null, email, pnr, departureIata, departureDate),
				callback);
	}

    /**
     * Holds the four search inputs until getParameters sends them.
     */
    private class GetMyBookingsSearchRequest extends BaseServerRequest<Boolean> {
		private String email;
		private String pnr;
		private String departureIata;
		private String departureDate;

		public GetMyBookingsSearchRequest(boolean cancellable, String cacheKey, String email, String pnr,
                                          String departureIata, String departureDate) {
			super(cancellable, cacheKey);
			this.email = email;
			this.pnr = pnr;
			this.departureIata = departureIata;
			this.departureDate = departureDate;
		}

		@Override
		protected Parser<Boolean> getParser() {
			return new EmptyResponseParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(myBookingsSearchUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			// The fields go out under short names: departureDate as "date" and departureIata as
			// "dep"; the values are not checked for null or format.
			Map<String, String> parameters = Maps.newHashMap();
			parameters.put("email", email);
			parameters.put("pnr", pnr);
			parameters.put("date", departureDate);
			parameters.put("dep", departureIata);
			// Fixed submit field that sends every search as a search by date and email.
			parameters.put("searchByDateAndEmail", "Continue");
			return parameters;
		}

	}

}
