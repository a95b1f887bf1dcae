/*
 * Fetches the promotions list and single promotion images without blocking, by handing a
 * BaseServerRequest subclass and the caller's callback to the inherited requestHandler. Each
 * request supplies its own parser, a GET against a URL injected from string resources, and its
 * query parameters. The list is parsed by PromotionsParser and images by ImageParser into a
 * Bitmap. Both requests are cancellable and carry a fifteen-minute expiry and a cache key that
 * includes the current language from LanguageSetting, so each language gets its own key.
 */
package com.ixrerex.m2planehybrid.ak.service;

import android.graphics.Bitmap;

import com.google.inject.internal.Maps;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.xml.PromotionsParser;
import com.ixrerex.m2planehybrid.core.model.Promotions;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.BaseServerRequest;
import com.ixrerex.m2planehybrid.core.network.GetRequest;
import com.ixrerex.m2planehybrid.core.network.ImageRequestCallback;
import com.ixrerex.m2planehybrid.core.network.Request;
import com.ixrerex.m2planehybrid.core.service.AbstractAsyncService;
import com.ixrerex.m2planehybrid.core.service.PromotionsService;
import com.ixrerex.m2planehybrid.core.utils.LanguageSetting;
import com.ixrerex.m2planehybrid.core.xml.Parser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import roboguice.inject.InjectResource;

public class AirAsiaPromotionsService extends AbstractAsyncService implements PromotionsService {

	/**
	 * Requests one promotion's image; the promo id travels as a query parameter, and the URL
	 * itself is the same for every image.
	 */
	private class GetPromotionImageRequest extends BaseServerRequest<Bitmap> {

		private static final String PROMO_ID_PARAMETER = "l";
		
		private int promoId;
		
		public GetPromotionImageRequest(boolean isCancellable, String cacheKey, int promoId, long cacheExpiry) {
			super(isCancellable, cacheKey, cacheExpiry);
			// Marked as a background request; GetPromotionsRequest leaves this flag at whatever
			// BaseServerRequest sets by default.
			this.backgroundRequest = true;
			this.promoId = promoId;
		}

		@Override
		protected Parser<Bitmap> getParser() {
			return new ImageParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(promotionsImageUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			Map<String, String> parameters = new HashMap<String, String>();
			// The only parameter sent, so promo id 42 yields the pair l=42.
			parameters.put(PROMO_ID_PARAMETER, String.valueOf(promoId));
			return parameters;
		}

	}

	/**
	 * Sends no query parameters, so the language distinction exists only in the cache key built by
	 * retrievePromotions.
	 */
	private class GetPromotionsRequest extends BaseServerRequest<Promotions> {
		public GetPromotionsRequest(boolean isCancellable, String cacheKey, long cacheExpiry) {
			super(isCancellable, cacheKey, cacheExpiry);
		}

		@Override
		protected Parser<Promotions> getParser() {
			return new PromotionsParser();
		}

		@Override
		protected Request<InputStream> getRequest() {
			return new GetRequest(promotionsUrl, handler);
		}

		@Override
		protected Map<String, String> getParameters() {
			return Maps.newHashMap();
		}

	}

	private static final String PROMOTIONS = "promotions-";
	private static final int FIFTEEN_MINUTES = 15 * 60;
	/**
	 * 15 * 60 gives 900 seconds, which converts to 900000 milliseconds for the request's expiry
	 * argument.
	 */
	private static final long PROMOTIONS_CACHE_EXPIRY = TimeUnit.SECONDS.toMillis(FIFTEEN_MINUTES); // Expires in 15 minutes
	private static final long PROMOTIONS_IMAGE_CACHE_EXPIRY = TimeUnit.SECONDS.toMillis(FIFTEEN_MINUTES); // Expires in 15 minutes
	private static final String PROMOTION_IMAGE = "promotion-image-";

	@InjectResource(R.string.promotions_url)
	private String promotionsUrl;

	@InjectResource(R.string.promotions_image_url)
	private String promotionsImageUrl;

	@Override
	public void retrievePromotions(AsyncCallback<Promotions> callback) {
		// The key is the prefix plus the language code, for example "promotions-en", so each
		// language's list has a separate key.
		requestHandler.execute(new GetPromotionsRequest(true, PROMOTIONS + LanguageSetting.get().getLanguage(),
				PROMOTIONS_CACHE_EXPIRY), callback);
	}

	@Override
	public void retrievePromotionImage(int promoId, ImageRequestCallback callback) {
		requestHandler.execute(new GetPromotionImageRequest(true, getCacheKey(promoId), promoId,
				PROMOTIONS_IMAGE_CACHE_EXPIRY), callback);
	}

	/**
	 * Joins the prefix, promo id and language, so id 7 with language "en" gives
	 * "promotion-image-7-en". The left side is already a String when '-' is added, so the
	 * character is appended as text rather than as its numeric code.
	 */
	private String getCacheKey(int promoId) {
		return PROMOTION_IMAGE + promoId + '-' + LanguageSetting.get().getLanguage();
	}

}
