package com.ixrerex.m2planehybrid.core.service;

import com.ixrerex.m2planehybrid.core.network.AsyncCallback;

import java.util.Map;

/**
 * Promo Fare service
 * 
 *
 */
public interface PromoFareService {
	
	/**
	 * Requests promo fares for the specified origin and promotion and populates the callback with the result
	 * 
	 * @param origin the origin to request prices for
	 * @param promoId the promotion to request prices for
	 * @param callback the callback which will receive the request response when on success. 
	 * the returned map is format as follows: {yyyy-MM-dd key : {DestinationCode string : Promo fare}}
	 */
	public void retrievePromoFares(String origin, int promoId, AsyncCallback<Map<String, Map<String, String>>> callback);

}
