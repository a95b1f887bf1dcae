/*
 * Lists the airports in a promotion and opens the promotion's fare list for the one the user taps.
 * The airport codes, travel dates, promotion id and terms arrive as intent extras. Each onResume
 * redraws the title with the promotion's travel dates and reloads the airport list through
 * AirportService. The list callback resolves each code, keeps the ones found, and sorts them by
 * name. A tap passes the airport and the promotion extras on to PromoFareListActivity.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.ui.PromoAirportAdapter;
import com.ixrerex.m2planehybrid.core.model.AirportInfo;
import com.ixrerex.m2planehybrid.core.model.AirportModel;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackAdapter;
import com.ixrerex.m2planehybrid.core.service.AirportService;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;

import java.text.ParseException;
import java.util.Comparator;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class PromoAirportListActivity extends AirAsiaBaseListActivity {

	public static final String PROMO_AIRPORTS_KEY = "promo_airports";
	public static final String PROMO_TRAVEL_START_KEY = "promo_travel_start";
	public static final String PROMO_TRAVEL_END_KEY = "promo_travel_end";

	public static final String AIRPORT_IATA_KEY = "iata";
	public static final String AIRPORT_NAME_KEY = "name";

    public static final String DEPARTURE_DATE_KEY = "departureDate";
    
	/**
	 * IATA codes of the airports in the promotion; codes with no airport data are left out of the
	 * list.
	 */
	@InjectExtra(PROMO_AIRPORTS_KEY) private String[] promoAirports;
	/**
	 * Start and end of travel as day, month and two-digit year strings, as displayPromoText parses
	 * them.
	 */
	@InjectExtra(PROMO_TRAVEL_START_KEY) private String promoStartDate;
	@InjectExtra(PROMO_TRAVEL_END_KEY) private String promoEndDate;

    @InjectExtra("promo_id") private int promoId;
    @InjectExtra("promo_terms_and_conditions") private String promoTermsAndConditions;
    
    @InjectView(R.id.promo_title) private TextView promoTitleTextView;
    
	/**
	 * Compares names with String.compareTo, which is case-sensitive and goes by character codes,
	 * so an uppercase name sorts before a lowercase one.
	 */
	private static final Comparator<AirportInfo> BY_AIRPORT_NAME = new Comparator<AirportInfo>() {
		@Override
		public int compare(AirportInfo airport1, AirportInfo airport2) {
			return airport1.getName().compareTo(airport2.getName());
		}		
	};
	
	private PromoAirportAdapter promoAirportAdapter;
	
	@Inject private AirportService airportService;

	private AsyncCallbackAdapter<AirportModel> callbackOnRetrieveAirports = new AsyncCallbackAdapter<AirportModel>() {

		@Override
		public void onSuccess(AirportModel airportModel) {
			// Clearing first means a reload on each resume replaces the list rather than adding
			// duplicate rows.
			promoAirportAdapter.clear();
			
	        for(String promoAirport : promoAirports) {
	        	AirportInfo airport = airportModel.getAirportForIata(promoAirport);
	        	
	        	// Codes that the airport data doesn't know are only logged at debug level and are
	        	// left out of the list.
	        	if (airport == null) {
	                Ln.d("Airport `%s` does not have AirportInfo", promoAirport);
	            }
	        	else {
	        		promoAirportAdapter.add(airport);
	        	}
	        }
	        
	        promoAirportAdapter.sort(BY_AIRPORT_NAME);
	        promoAirportAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(Throwable e) {
			handleException(e);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_airport_list);
        initListView();
        initListAdapter();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Title and list are rebuilt on every resume, not only when the activity is first created.
		initPromoText();
		initAirportList();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Storing the new intent makes later calls to getIntent return it instead of the one that
	    // first started the activity.
	    setIntent(intent);
	}

	private void initListView() {
		getListView().setCacheColorHint(Color.TRANSPARENT);
	}
	
	private void initPromoText() {
		try {
         	displayPromoText();	
        } catch (ParseException e) {
        	// If either date fails to parse, the title keeps its earlier text and only the message
        	// is logged.
        	Ln.w(e.getMessage());
        }
	}

	private void displayPromoText() throws ParseException {
		String promoDateFormat = "ddMMyy";
		// Dates are shown as two-digit day, full month name and four-digit year.
		String promoTextDateFormat = "dd MMMM yyyy";
		
		String formattedPromoStartDate = DateUtils.getDateString(DateUtils.getDate(promoStartDate, promoDateFormat), 
				promoTextDateFormat);
		
		String formattedPromoEndDate = DateUtils.getDateString(DateUtils.getDate(promoEndDate, promoDateFormat), 
				promoTextDateFormat);
		
		promoTitleTextView.setText(getString
				(R.string.promo_text, formattedPromoStartDate, formattedPromoEndDate));
	}

	private void initListAdapter() {
		promoAirportAdapter = new PromoAirportAdapter(this, R.layout.promo_airport_entry);
		setListAdapter(promoAirportAdapter);		
	}
	
	private void initAirportList() {
		airportService.getAirports(callbackOnRetrieveAirports);
	}

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	AirportInfo airport = promoAirportAdapter.getItem(position);
    	goToPromoFareListPage(airport);
    }

	private void goToPromoFareListPage(AirportInfo airport) {
		String iata = airport.getIata();
		String name = airport.getName();
		Intent intent = new Intent(this, PromoFareListActivity.class);
		intent.putExtra(AIRPORT_IATA_KEY, iata);
		intent.putExtra(AIRPORT_NAME_KEY, name);
        intent.putExtra("promo_id", promoId);
        intent.putExtra("promo_terms_and_conditions", promoTermsAndConditions);
        // The promotion's start date goes on unchanged, still in its short form, as the departure
        // date for the fare list.
        intent.putExtra(DEPARTURE_DATE_KEY, promoStartDate);
		startActivity(intent);
	}
}
