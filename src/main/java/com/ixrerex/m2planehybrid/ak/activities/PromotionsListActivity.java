/*
 * Lists the available promotions and, on a tap, opens the airport list for the chosen promotion
 * with its details as extras. The adapter is built once in onCreate, and each onResume asks the
 * service for promotions again; the callback replaces the adapter's contents and shows the
 * heading. Images are loaded on demand: the adapter receives a PromotionItemCreatedListener whose
 * implementation starts a download for a promo id into the given ImageView.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.ui.PromotionsAdapter;
import com.ixrerex.m2planehybrid.core.model.Promotion;
import com.ixrerex.m2planehybrid.core.model.Promotions;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackAdapter;
import com.ixrerex.m2planehybrid.core.network.ImageRequestCallback;
import com.ixrerex.m2planehybrid.core.service.PromotionsService;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;

import roboguice.inject.InjectView;

public class PromotionsListActivity extends AirAsiaBaseListActivity {

	@InjectView(R.id.promotions_heading)
	private LinearLayout promoHeading;
	
	@InjectView(R.id.promotions_main_heading)
	private TextView promoHeadingTextView;
	
	@Inject
	private PromotionsService promotionsService;
	
	private PromotionsAdapter promotionsAdapter;
	
	/**
	 * Handed to PromotionsAdapter so that image loading stays with the activity's service; the
	 * implementation below fetches the picture for promoId into imageView.
	 */
	public static interface PromotionItemCreatedListener {
		
		public void onGetImageView(int promoId, ImageView imageView);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotions_list);
		initListView();
		initListAdapter();
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// The request runs on every resume, so coming back to this screen reloads the list.
		initPromotions();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Without setIntent, getIntent would keep returning the intent that first created the
	    // activity.
	    setIntent(intent);
	}
	
	private void initListView() {
		// A transparent cache colour hint keeps the list background from turning solid while it
		// scrolls.
		getListView().setCacheColorHint(Color.TRANSPARENT);
	}
	
	private void updatePromotionsText(String promoMainHeading) {
		promoHeadingTextView.setText(promoMainHeading);
		promoHeading.setVisibility(View.VISIBLE);
	}

	private void initListAdapter() {
		promotionsAdapter = new PromotionsAdapter(this, R.layout.promotion_entry, onClickListener, promotionItemCreatedListener);
		setListAdapter(promotionsAdapter);
	}
	
	private void initPromotions() {
		promotionsService.retrievePromotions(callbackOnRetrievePromotions);
	}
	
	private AsyncCallbackAdapter<Promotions> callbackOnRetrievePromotions = new AsyncCallbackAdapter<Promotions>() {

		@Override
		public void onSuccess(Promotions promotions) {
			// An empty response leaves the heading as it was.
			if (!promotions.getPromos().isEmpty()) {
				updatePromotionsText(promotions.getPromoSubHeading());
			}
			// The adapter is cleared before adding so that repeated onResume calls do not pile up
			// duplicate entries.
			promotionsAdapter.clear();
			for (Promotion promotion : promotions.getPromos()) {
				promotionsAdapter.add(promotion);
			}
			promotionsAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(Throwable e) {
			handleException(e);
		}
		
	};
		
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Promotion promotionSelected = promotionsAdapter.getPromotionForView(v);
			goToPromoAirportListPage(promotionSelected);
		}
	};
	
	private PromotionItemCreatedListener promotionItemCreatedListener = new PromotionItemCreatedListener() {
		
		@Override
		public void onGetImageView(int promoId, ImageView imageView) {
			promotionsService.retrievePromotionImage(promoId, new ImageRequestCallback(imageView));
		}
		
	};
	
	private void goToPromoAirportListPage(Promotion promo) {
		Intent intent = new Intent(PromotionsListActivity.this, PromoAirportListActivity.class);
		// The id goes under "promoId" and also under the key PromoFareListActivity injects as its
		// promo id, next to its terms key.
		intent.putExtra("promoId", promo.getPromoId());
		intent.putExtra(PromoFareListActivity.PROMO_ID_KEY, promo.getPromoId());
		intent.putExtra(PromoFareListActivity.PROMO_TERMS_AND_CONDITIONS_KEY, promo.getTermsAndConditions());
		intent.putExtra("promo_airports", promo.getAirports());
		// Travel dates are turned into short date strings through DateUtils before they are passed
		// on.
		intent.putExtra("promo_travel_start", DateUtils.getShortDate(promo.getTravelStartDate()));
		intent.putExtra("promo_travel_end", DateUtils.getShortDate(promo.getTravelEndDate()));
		startActivity(intent);
	}
	
}
