package com.ixrerex.m2planehybrid.core.service;

import com.ixrerex.m2planehybrid.core.model.Promotions;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.ImageRequestCallback;

/**
 * Promotions service
 * 
 */
public interface PromotionsService {
	
	/**
	 * Synchronized retrieve to a promotion route map service
	 * 
	 * @param callback The callback which will receive the request Async response 
	 */
	public void retrievePromotions(AsyncCallback<Promotions> callback);
	
	/**
	 * Retrieves a promotion route map image for a given {@code promotionId}
	 * 
	 * @param promotionId the promotion's identifier number
	 * @param callback the handler for success or failure upon retrieval attempt
	 */
	public void retrievePromotionImage(int promotionId, ImageRequestCallback callback);

}
