/*
 * Renders flight search results: each row shows a journey's flight numbers and overall times,
 * followed by one tappable sub-row per available fare or a single sold-out line. getView fills the
 * header text, then addFares rebuilds the fare container from scratch on every bind. Each fare
 * sub-row carries its Fare as a tag and the shared click listener from the constructor, so that
 * listener can call getFareForView to learn which fare was tapped.
 */
package com.ixrerex.m2planehybrid.ak.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.model.Fare;
import com.ixrerex.m2planehybrid.core.model.Flight;
import com.ixrerex.m2planehybrid.core.model.Journey;
import com.ixrerex.m2planehybrid.core.model.Price;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;
import com.ixrerex.m2planehybrid.core.utils.LanguageSetting;
import com.ixrerex.m2planehybrid.core.utils.NumberFormatter;

import java.util.Iterator;
import java.util.List;

public class AvailabilityAdapter extends ArrayAdapter<Journey> {
	private int textViewResourceId;
	private LayoutInflater layoutInflater;
	private View.OnClickListener fareListener;
	private NumberFormatter numberFormatter;
	
	public AvailabilityAdapter(Context context, int textViewResourceId, View.OnClickListener fareListener) {
		super(context, textViewResourceId);
		this.textViewResourceId = textViewResourceId;
		this.fareListener = fareListener;
		this.layoutInflater = LayoutInflater.from(context);
		// Locale is read once here, so a later language change needs a new adapter before price
		// formatting changes.
		this.numberFormatter = new NumberFormatter(LanguageSetting.get().getLocale());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Reuses a recycled row when one is given; its old fare sub-rows are cleared in addFares.
		if (view == null) {
			view = layoutInflater.inflate(textViewResourceId, null);
		}
		
		Journey journey = getItem(position);
		
		TextView flightInfoView = (TextView) view.findViewById(R.id.avl_result_flight);
		LinearLayout flightFares = (LinearLayout) view.findViewById(R.id.avl_flight_fares);

		String times = getFlightTime(journey);
		String flightNumbers = getFlightNumber(journey);
		
		Resources res = getContext().getResources();
		
		// The string resource receives the flight numbers first and the times second.
		String flightInfo = res.getString(R.string.available_flight, flightNumbers, times);
		flightInfoView.setText(flightInfo);
		
		addFares(flightFares, journey);
		
		return view;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Whole rows are not selectable; clicks are meant for the fare sub-rows, which carry their
		// own listener.
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	private String getFlightNumber (Journey journey) {
		List<Flight> flights = journey.getFlights();
		Iterator<Flight> iter = flights.iterator();
		StringBuilder builder  = new StringBuilder();
		while (iter.hasNext()) {
			Flight flight = iter.next();
			// Two flights yield "AK 123 | AK 456"; the separator is added only while another
			// flight follows.
			builder.append(flight.getCarrierCode()).append(" ").append(flight.getFlightNumber());
			if (iter.hasNext()) {
				builder.append(" | ");
			}
		}
		return builder.toString();
	}
	
	private String getFlightTime (Journey journey) {
		List<Flight> flights = journey.getFlights();
		
		Resources res = getContext().getResources();
		String times;
		
		// A journey needs at least one flight: an empty list falls to the else branch, where
		// get(0) throws.
		if (flights.size() == 1) {
			Flight flight = flights.get(0);
			times = res.getString(R.string.flight_times, flight.getDepartureTime(), flight.getArrivalTime());
		} else {
			Flight firstFlight = flights.get(0);
			Flight lastFlight = flights.get(flights.size() - 1);
			// For connections the times span the first departure to the last arrival; when
			// differenceInDays reports, say, 1, the days_diff text formatted with 1 is appended.
			long dayDiff = DateUtils.differenceInDays(lastFlight.getArrivalDateTime(), firstFlight.getDepartureDateTime());
			times = res.getString(R.string.flight_times, firstFlight.getDepartureTime(), lastFlight.getArrivalTime());
			if (dayDiff > 0) {
				times = times + res.getString(R.string.days_diff, dayDiff);
			}
		}
		return times;
	}
	
	private void addFares(LinearLayout flightFareLayout, Journey journey) {
		// Recycled rows still hold the previous journey's fare views; without this they would
		// accumulate.
		flightFareLayout.removeAllViews();
		List<Fare> availableFares = journey.getAvailableFares();
		
		if (availableFares.size() > 0) {
			addFareRows(flightFareLayout, availableFares);
		} else {
			addSoldOutFareRow(flightFareLayout);
		}
		
		
	}

	private void addFareRows(LinearLayout flightFareLayout,
			List<Fare> availableFares) {
		Iterator<Fare> iter = availableFares.iterator();
		while (iter.hasNext()){
			Fare fare = iter.next();
			LinearLayout fareLayout = (LinearLayout)layoutInflater.inflate(R.layout.single_fare, null);
			TextView fareTV = (TextView) fareLayout.findViewById(R.id.avl_flight_single_fare);
			
			Price price = fare.getPrice();
			String priceString = numberFormatter.format(price.getAmount()) + " " + price.getCurrencyCode();
			fareTV.setText(priceString + " " + fare.getName());
			fareLayout.setOnClickListener(fareListener);
			
			// Only the last fare gets the rounded bottom background and its padding, given in
			// pixels.
			if (!iter.hasNext()) {
				// Special case for the last item in the list
				fareLayout.setBackgroundResource(R.drawable.round_edges_bottom);
				fareLayout.setPadding(11, 0, 9, 0);
			}
			
			flightFareLayout.addView(fareLayout);
			
			// Separators go only between fares, so three fares get two dividers.
			if (iter.hasNext()) {
				View fareDivider = layoutInflater.inflate(R.layout.single_fare_separator, null);
				flightFareLayout.addView(fareDivider);
			}
			
			// The tag lets getFareForView map the clicked view back to its Fare.
			fareLayout.setTag(fare);
		}
	}
	
	private void addSoldOutFareRow(LinearLayout flightFareLayout) {
		// The sold-out row reuses the fare layout, styled like a last row, with no tag and no
		// click listener.
		LinearLayout fareLayout = (LinearLayout)layoutInflater.inflate(R.layout.single_fare, null);
		TextView fareTV = (TextView) fareLayout.findViewById(R.id.avl_flight_single_fare);
		ImageView fareImage = (ImageView) fareLayout.findViewById(R.id.avl_flight_single_fare_icon);
		
		fareTV.setText(R.string.sold_out_message);
		fareLayout.setBackgroundResource(R.drawable.round_edges_bottom);
		fareLayout.setPadding(11, 0, 9, 0);
		// As we don't have an icon to put we just remove the ImageView
		fareLayout.removeView(fareImage);
		flightFareLayout.addView(fareLayout);
	}
	
	public Fare getFareForView(View v) {
		// Expects a fare sub-row view; a view with no tag returns null, and a tag of another type
		// throws ClassCastException.
		return (Fare) v.getTag();
	}
	
}
