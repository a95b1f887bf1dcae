/*
 * Shows saved barcodes as four-line rows: guest name, route, PNR and departure date. The adapter
 * starts empty, so rows appear only after items are added through ArrayAdapter's methods. getView
 * reuses a recycled row when one is given and rebinds all four fields each time.
 */
package com.ixrerex.m2planehybrid.ak.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.model.Barcode;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;

import java.util.ArrayList;

public class BarcodeAdapter extends ArrayAdapter<Barcode> {
	
	private int layoutResourceId;
	private LayoutInflater layoutInflater;

	public BarcodeAdapter(Context context, int textViewResourceId) {
		// Backed by a fresh empty list owned by this adapter.
		super(context, textViewResourceId, new ArrayList<Barcode>());
		this.layoutResourceId = textViewResourceId;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = createRowViewIfNotYetAdded(convertView);
        mapValuesToTextViews(position, rowView);
        return rowView;
	}

	private View createRowViewIfNotYetAdded(View convertView) {
		View view = convertView;
        if (view == null) {
            view = layoutInflater.inflate(layoutResourceId, null);
        }
		return view;
	}

    private void mapValuesToTextViews(int position, View rowView) {
        TextView guestTextView = (TextView) rowView.findViewById(R.id.multiline_list_item_primary);
        TextView routeTextView = (TextView) rowView.findViewById(R.id.multiline_list_item_secondary);
        TextView pnrTextView = (TextView) rowView.findViewById(R.id.multiline_list_item_tertiary1);
        TextView departureDateTextView = (TextView) rowView.findViewById(R.id.multiline_list_item_tertiary2);
        
        Barcode barcode = getItem(position);
        guestTextView.setText(barcode.getGuestName());
        pnrTextView.setText(barcode.getPnr());
        // The route text formats the departure airport, then the arrival airport, into the
        // barcode_route string.
        routeTextView.setText(getContext().getString(R.string.barcode_route, barcode.getDepartureAirport(), barcode.getArrivalAirport()));
        // The date is rendered as year, month, day, then 24-hour hours:minutes, separated by
        // spaces.
        departureDateTextView.setText(DateUtils.getDateString(barcode.getDepartureDate(),"yyyy MM dd HH:mm"));
    }

}
