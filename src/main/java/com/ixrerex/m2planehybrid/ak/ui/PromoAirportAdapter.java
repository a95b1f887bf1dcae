/*
 * List adapter that shows each AirportInfo by its name in the text1 view of a row layout. It
 * starts with an empty list that is filled later through ArrayAdapter's add methods. getView
 * reuses the recycled row when one is passed in, otherwise it inflates the layout, and then writes
 * the airport name into it.
 */
package com.ixrerex.m2planehybrid.ak.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.core.model.AirportInfo;

import java.util.ArrayList;

public class PromoAirportAdapter extends ArrayAdapter<AirportInfo> {
    private int textViewResourceId;
    private LayoutInflater layoutInflater;

    public PromoAirportAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId, new ArrayList<AirportInfo>());
        this.textViewResourceId = textViewResourceId;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = getRowView(convertView);
        mapValuesToTextViews(position, convertView);
        return convertView;
    }

    private View getRowView(View convertView) {
        convertView = createRowViewIfNotYetAdded(convertView);
        return convertView;
    }

    /**
     * A non-null recycled row is returned unchanged. New rows are inflated without a parent, so
     * the parent's layout params are not applied to them.
     */
    private View createRowViewIfNotYetAdded(View convertView) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(textViewResourceId, null);
        }
        return convertView;
    }

    private void mapValuesToTextViews(int position, View convertView) {
        // The row layout must contain a TextView with the id android.R.id.text1, otherwise this
        // lookup fails.
        TextView mainText = (TextView) convertView.findViewById(android.R.id.text1);

        AirportInfo airport = getItem(position);

        mainText.setText(airport.getName());
    }
}
