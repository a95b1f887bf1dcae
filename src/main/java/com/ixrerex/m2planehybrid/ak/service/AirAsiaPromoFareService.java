/*
 * Fetches promotional fares for a departure airport and promotion id and keeps the result cached
 * for fifteen minutes. retrievePromoFares builds a cache key from the airport and promotion, then
 * passes both with the expiry to a request that sends them as query fields. The reply is parsed by
 * PromoFareParser into a map of string-keyed maps, which is delivered to the callback.
 */
package com.ixrerex.m2planehybrid.ak.service;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.xml.PromoFareParser;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.BaseServerRequest;
import com.ixrerex.m2planehybrid.core.network.GetRequest;
import com.ixrerex.m2planehybrid.core.network.Request;
import com.ixrerex.m2planehybrid.core.service.AbstractAsyncService;
import com.ixrerex.m2planehybrid.core.service.PromoFareService;
import com.ixrerex.m2planehybrid.core.xml.Parser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import roboguice.inject.InjectResource;

public class AirAsiaPromoFareService extends AbstractAsyncService implements PromoFareService {
	@InjectResource(R.string.promotions_url)
	private String promoFareUrl;

	/**
	 * Prefix for the cache key built in retrievePromoFares.
	 */
	private static final String PROMO_FARES_ = "INBOUND_FARES_FROM_";
	/**
	 * 60 × 15 = 900 seconds.
	 */
	private static final int FIFTEEN_MINUTES = 60 * 15;
	/**
	 * 900 seconds converts to 900,000 milliseconds, the value passed as the cache expiry.
	 */
	private static final long PROMO_FARE_CACHE_EXPIRY = TimeUnit.SECONDS.toMillis(FIFTEEN_MINUTES);

	@Override
	public void retrievePromoFares(String iata, int promoId, AsyncCallback<Map<String, Map<String, String>>> callback) {
		// Each airport and promotion pair gets its own key; iata "KUL" with promoId 5 gives
		// "INBOUND_FARES_FROM_KUL-5".
		String key = PROMO_FARES_ + iata + "-" + promoId;
		requestHandler.execute(new GetPromoFaresRequest(true, key, iata, promoId, PROMO_FARE_CACHE_EXPIRY), callback);
	}

    private class GetPromoFaresRequest extends BaseServerRequest<Map<String, Map<String, String>>> {

		private static final String PROMO_ID_PARAMETER = "promo-selected-id";
		private static final String AIRPORT_PARAMETER = "air";
		private int promoId;
		private String iata;

		public GetPromoFaresRequest(boolean cancellable, String cacheKey, String iata, int promoId, long cacheExpiry) {
			// The three-argument super constructor receives the expiry, unlike the other requests,
			// which pass only cancellable and cacheKey.
			super(cancellable, cacheKey, cacheExpiry);
			this.iata = iata;
			this.promoId = promoId;
		}

		@Override
		protected Parser<Map<String, Map<String, String>>> getParser() {
			return new PromoFareParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(promoFareUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			Map<String, String> params = new HashMap<String, String>();
			params.put(AIRPORT_PARAMETER, iata);
			// The numeric id goes out as a decimal string, so 5 becomes "5".
			params.put(PROMO_ID_PARAMETER, String.valueOf(promoId));
			return params;
		}

	}

}
