/*
 * Adapts stored Booking items into list rows. getView reuses the recycled row when the list
 * supplies one and otherwise inflates the layout given at construction, then fills four text views
 * with the guest name, the route, the PNR and the departure date. Items come through
 * ArrayAdapter's own add methods, since the constructor passes no list.
 */
package com.ixrerex.m2planehybrid.ak.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.model.Booking;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;

public class StoredBookingAdapter extends ArrayAdapter<Booking>
{
	/**
	 * Created once from the constructor's context and reused for every row inflated.
	 */
	private LayoutInflater layoutInflater;
	private int layoutResourceId;

	public StoredBookingAdapter( Context context, int layoutResourceId)
	{
		super(context, layoutResourceId);
		
		this.layoutResourceId=layoutResourceId;
		layoutInflater=LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflating only when convertView is null lets scrolled-out rows be reused, so the layout
		// must keep the same four text view ids for every row.
		View row=createRowViewIfNotYetAdded(convertView);
		
		mapValuesToTextViews(position, row);
		
		return (row);
	}
	
	private View createRowViewIfNotYetAdded(View convertView)
	{
		View row=convertView;
		
		if (row==null)
		{
			row=layoutInflater.inflate(layoutResourceId, null);
		}
		
		return row;
	}

	private void mapValuesToTextViews(int position, View row)
	{
		TextView guestNameTextView=(TextView)row.findViewById(R.id.multiline_list_item_primary);
		TextView routeTextView=(TextView)row.findViewById(R.id.multiline_list_item_secondary);
		TextView pnrTextView=(TextView)row.findViewById(R.id.multiline_list_item_tertiary1);
		TextView departureDateTextView=(TextView)row.findViewById(R.id.multiline_list_item_tertiary2);
		Booking booking=getItem(position);
		
		guestNameTextView.setText(booking.getGuestName());
		// The route comes from a string resource with two format arguments, filled in order with
		// the departure airport and then the arrival airport.
		routeTextView.setText(getContext().getString(R.string.stored_bookings_route, booking.getDepartureAirport(),booking.getArrivalAirport()));
		// A departure at 14:05 on 3 March 2024 is shown as "2024 03 03 14:05".
		departureDateTextView.setText(DateUtils.getDateString(booking.getDepartureDate(),
				"yyyy MM dd HH:mm"));
		pnrTextView.setText(booking.getPnr());
	}
}
