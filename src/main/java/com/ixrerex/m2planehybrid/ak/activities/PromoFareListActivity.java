/*
 * Shows the promo fares for one airport, taken from the launching intent, in an inbound list and
 * an outbound list, and starts a flight search when a row is tapped. onCreate puts a placeholder
 * row in each list and asks for the airport model. Only once the model arrives does it request the
 * fares for the intent's "iata" extra and promo id, because rows are named and sorted through that
 * model. A tap reads the row's AirportInfo tag and the id of its parent list to decide which
 * airport departs and which arrives.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.internal.Lists;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.model.AirportInfo;
import com.ixrerex.m2planehybrid.core.model.AirportModel;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackAdapter;
import com.ixrerex.m2planehybrid.core.service.AirportService;
import com.ixrerex.m2planehybrid.core.service.PromoFareService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class PromoFareListActivity extends AirAsiaBaseActivity {
	
	@InjectExtra("name")
	private String airportName;
	
	@InjectView(R.id.promo_selected_aiport)
	private TextView selectedAirportTextView;
	
	@InjectView(R.id.promo_terms_and_conditions_details)
	private TextView promoTermsAndConditionsTextView;
	
	@InjectView(R.id.inbound_promo_fare_list)
	private LinearLayout inboundPromoFareListView;
	
	@InjectView(R.id.outbound_promo_fare_list)
	private LinearLayout outboundPromoFareListView;
	
	@InjectExtra("promo_id")
	private int promoId;
	
	@InjectExtra("promo_terms_and_conditions")
	private String promoTermsAndConditions;
	
	@Inject
	private AirportService airportService;
	
	@Inject
	private PromoFareService promoFareService;
	
	/**
	 * Holds the last fare response; being static, it is shared by every instance of this activity.
	 */
	protected static Map<String, Map<String, String>> mapOfPromoFares;
	
	private AirportModel airportModel;
	/**
	 * Until setAirportModel hands it a model, this comparator orders entries by IATA code instead
	 * of by airport name.
	 */
	private SortByAirportName sortByAirportName = new SortByAirportName();
	
	public final static String PROMO_TERMS_AND_CONDITIONS_KEY = "promo_terms_and_conditions";
	public final static String PROMO_ID_KEY = "promo_id";
	public final static String INBOUND = "inbound";
	public final static String OUTBOUND = "outbound";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promo_fare_list);
		initTexts();
		initAirportList();
    }
	
	private void initTexts() {
		initSelectedAirportText();
		initTermsAndConditionsText();
	}
	
	private void initSelectedAirportText() {
		selectedAirportTextView.setText(airportName);
	}
	
	private void initTermsAndConditionsText() {
		promoTermsAndConditionsTextView.setText(promoTermsAndConditions);
	}
	
	private void initAirportList() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Placeholder rows, inflated without a parent; updatePromoFareList removes one only when
		// its direction has at least one fare.
		View inboundEmptyView = layoutInflater.inflate(R.layout.promo_fare_empty, null);
		inboundPromoFareListView.addView(inboundEmptyView);
		View outboundEmptyView = layoutInflater.inflate(R.layout.promo_fare_empty, null);
		outboundPromoFareListView.addView(outboundEmptyView);
		airportService.getAirports(callbackOnRetrieveAirports);
	}
	
	private AsyncCallbackAdapter<AirportModel> callbackOnRetrieveAirports = new AsyncCallbackAdapter<AirportModel>() {
		@Override
		public void onSuccess(AirportModel result) {
			setAirportModel(result);
			// The fare request waits for the airport model so that airportModel is set before rows
			// are built and looked up by IATA code.
			initPromoFareList();
		}

		@Override
		public void onError(Throwable e) {
			handleException(e);
		}
	};
	
	private void setAirportModel(AirportModel newAirportModel) {
		airportModel = newAirportModel;
		sortByAirportName.setAirportModel(newAirportModel);
	}
	
	private void initPromoFareList() {
		String iata = getFirstAirport();
		promoFareService.retrievePromoFares(iata, promoId, callbackOnRetrievePromoFares);
	}
	
	private AsyncCallbackAdapter<Map<String, Map<String, String>>> callbackOnRetrievePromoFares = new AsyncCallbackAdapter<Map<String,Map<String,String>>>() {
		@Override
		public void onSuccess(Map<String, Map<String, String>> result) {
			mapOfPromoFares = result;
			// The "inbound" and "outbound" keys of the response each fill the list of the same
			// name.
			updatePromoFareList(inboundPromoFareListView, result.get(INBOUND));
			updatePromoFareList(outboundPromoFareListView, result.get(OUTBOUND));
		}

		@Override
		public void onError(Throwable e) {
			handleException(e);
		}
	};
	
	protected void updatePromoFareList(LinearLayout promoFareList, Map<String, String> promoFares) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		LinearLayout promoFareRowLayout;
		TextView airportTextView;
		TextView priceTextView;
		// An empty fare map leaves the placeholder row in place instead of clearing the list.
		if (!promoFares.isEmpty()) {
			promoFareList.removeAllViews();
		}
		List<Entry<String, String>> listOfPromoFaresEntries = Lists.newArrayList(promoFares.entrySet());
		// Entries whose code is unknown to the model sort after all known ones, and the loop below
		// then skips them.
		Collections.sort(listOfPromoFaresEntries, sortByAirportName);
		for (int i=0, size=listOfPromoFaresEntries.size(); i < size; i++) {
			
			Entry<String, String> promoFaresEntry = listOfPromoFaresEntries.get(i);

			AirportInfo currentAirportInfo = airportModel.getAirportForIata(promoFaresEntry.getKey());

			if (currentAirportInfo != null) {
				promoFareRowLayout = (LinearLayout) layoutInflater.inflate(R.layout.promo_fare_entry, null);
				airportTextView = (TextView) promoFareRowLayout.findViewById(android.R.id.text1);
				priceTextView = (TextView) promoFareRowLayout.findViewById(android.R.id.text2);

				String price = promoFaresEntry.getValue();

				// The tag carries the airport to fareListener, which reads it back on click.
				promoFareRowLayout.setTag(currentAirportInfo);
				promoFareRowLayout.setOnClickListener(fareListener);

				airportTextView.setText(currentAirportInfo.getName());
				priceTextView.setText(price);

				promoFareList.addView(promoFareRowLayout);

				// the last row has no divider below it
				if (i+1 >= size) {
					promoFareRowLayout.removeView(promoFareRowLayout.findViewById(R.id.divider));
				}
			}
			
		}
	}
	
	private OnClickListener fareListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AirportInfo selectedAirportInfo = (AirportInfo) v.getTag();
			// Rows are added directly to the inbound or outbound LinearLayout, so the parent's id
			// tells which direction was tapped.
			LinearLayout promoFareList = (LinearLayout) v.getParent();
			bookAFlight(promoFareList.getId(), selectedAirportInfo.getIata());
		}
	};
	
	private String getFirstAirport() {
		return getIntent().getStringExtra("iata");
	}
	
	/**
	 * With the intent's airport X and a tapped row Y, the outbound list gives departure X and the
	 * inbound list gives departure Y.
	 */
	private String getDepartureAirport(int fareListId, String firstAirport, String selectedAirport) {
		return isOutbound(fareListId) ? firstAirport : selectedAirport;
	}
	
	/**
	 * This mirrors getDepartureAirport: outbound arrives at the tapped airport and inbound arrives
	 * at the intent's airport.
	 */
	private String getArrivalAirport(int fareListId, String firstAirport, String selectedAirport) {
		return isOutbound(fareListId) ? selectedAirport : firstAirport;
	}
	
	private boolean isOutbound(int fareListId) {
		return fareListId == R.id.outbound_promo_fare_list;
	}
	
	private void bookAFlight(int fareListId, String selectedAirport) {
		String firstAirport = getFirstAirport();
		String departureAirport = getDepartureAirport(fareListId, firstAirport, selectedAirport);
		String arrivalAirport = getArrivalAirport(fareListId, firstAirport, selectedAirport);
		// The date is forwarded unchanged; getStringExtra yields null when the launching intent
		// has no "departureDate".
		String depdate = getIntent().getStringExtra("departureDate");
		goToBookAFlight(departureAirport, arrivalAirport, depdate);
	}
	
	private void goToBookAFlight(String departureAirport, String arrivalAirport, String depdate) {
		Intent intent = new Intent(this, SearchCriteriaActivity.class);
		intent.putExtra("dep", departureAirport);
		intent.putExtra("arr", arrivalAirport);
		intent.putExtra("depdate", depdate);
		startActivity(intent);
	}
	
	/**
	 * Orders fare entries, whose keys are IATA codes, by the name of the matching airport.
	 */
	class SortByAirportName implements Comparator<Entry<String, String>> {
		private AirportModel airportModel;
		
		public void setAirportModel(AirportModel newAirportModel) {
			airportModel = newAirportModel;
		}
		
		@Override
		public int compare(Entry<String, String> firstEntry, Entry<String, String> secondEntry) {
			if (airportModel != null) {
				AirportInfo firstAirportInfo = airportModel.getAirportForIata(firstEntry.getKey());
				AirportInfo secondAirportInfo = airportModel.getAirportForIata(secondEntry.getKey());
				// If only the first code is unknown the result is 1, so it sorts later; if only
				// the second is unknown the result is -1; if both are unknown they are equal; if
				// both are known, the names are compared with case-sensitive String.compareTo.
				return (firstAirportInfo == null)
      				 	? (secondAirportInfo == null) ? 0 : 1
						: (secondAirportInfo == null)
          				 	? -1
          				 	: firstAirportInfo.getName().compareTo(secondAirportInfo.getName());
			}
			
			// Without a model the entries fall back to plain lexicographic order of their codes.
			return firstEntry.getKey().compareTo(secondEntry.getKey());
		}
		
	}
	
}
