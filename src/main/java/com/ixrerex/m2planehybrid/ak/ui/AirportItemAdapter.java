/*
 * Lists airports by name and country, filters them by a name or IATA prefix, and supplies
 * alphabetical sections for fast scrolling. The adapter shows items, the very list handed to
 * ArrayAdapter, while all keeps a full copy, so each filter pass searches every airport and not
 * only the rows left by the last pass. The filter rewrites items in place, then rebuilds
 * alphaIndexer and sections from what remains, so section lookups match the rows on screen.
 */
package com.ixrerex.m2planehybrid.ak.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.core.model.AirportInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirportItemAdapter extends ArrayAdapter<AirportInfo> implements SectionIndexer {
	
	/**
	 * Same list instance passed to the superclass, so clearing or refilling it changes the rows
	 * the adapter displays.
	 */
	private List<AirportInfo> items;
	/**
	 * Unfiltered snapshot taken at construction; later changes to the caller's list do not reach
	 * it.
	 */
	private List<AirportInfo> all;
	private int layoutResourceId;
	private LayoutInflater layoutInflater;
	/**
	 * Maps the upper-cased first letter of a name to the first position in items whose name starts
	 * with it.
	 */
	private Map<String, Integer> alphaIndexer;
	private Filter mFilter;
	private String[] sections;

	public AirportItemAdapter(Context context, int layoutRowResourceId, List<AirportInfo> airportList) {
		super(context, layoutRowResourceId, airportList);

		this.layoutResourceId = layoutRowResourceId;
		this.items = airportList;
		this.all = new ArrayList<AirportInfo>(airportList);
		this.layoutInflater = LayoutInflater.from(context);
		this.alphaIndexer = new HashMap<String, Integer>();

		updateIndexer();
	}
	
	/**
	 * Provides the alphabetical indexed of this adapter for SectionIndexer implementation
	 */
	private void updateIndexer() {
		// Keeps only the earliest position per letter: names Alor Setar, Bangkok, Bali give A→0
		// and B→1, and sections becomes [A, B]. Each name needs at least one character, or
		// substring throws.
		int size = this.items.size();
		for (int i=0; i<size; i++) {
			AirportInfo airport = this.items.get(i);
			String key = airport.getName().substring(0, 1);
			key = key.toUpperCase();
			if (!this.alphaIndexer.containsKey(key)) {
			    this.alphaIndexer.put(key, i);
			}
		}		
		List<String> list = new ArrayList<String>(this.alphaIndexer.keySet());
		// Sections are sorted alphabetically regardless of item order, so a section index names a
		// letter and not a list position.
		Collections.sort(list);
		this.sections = new String[list.size()];
		list.toArray(this.sections);
	}
	
	@Override
	public Filter getFilter() {
		// One filter instance is created lazily and reused for every query.
		if (this.mFilter == null) {
			this.mFilter = new AirportFilter();
		}
		return this.mFilter;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = createRowViewIfNotYetAdded(convertView);
        mapValuesToTextViews(position, rowView);
        return rowView;
	}

    private View createRowViewIfNotYetAdded(View convertView) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = this.layoutInflater.inflate(this.layoutResourceId, null);
        }
        return rowView;
    }

    private void mapValuesToTextViews(int position, View rowView) {
        TextView mainTextView = (TextView) rowView.findViewById(android.R.id.text1);
        TextView subTextView = (TextView) rowView.findViewById(android.R.id.text2);
        
        AirportInfo airportInfo = getItem(position);
        mainTextView.setText(airportInfo.getName());
        subTextView.setText(airportInfo.getCountry());
    }
    
    private class AirportFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			List<AirportInfo> filteredList = new ArrayList<AirportInfo>();
			// Matching is case-insensitive against the start of either the name or the IATA code,
			// so "ku" matches a name beginning Kuala and a code beginning KU.
			String p = prefix.toString().toLowerCase();
			
			for (AirportInfo airportInfo : all) {
				if (airportInfo.getName().toLowerCase().startsWith(p)
						|| airportInfo.getIata().toLowerCase().startsWith(p)) {
					filteredList.add(airportInfo);
				}
			}
			
			FilterResults filterResults = new FilterResults();
			filterResults.count = filteredList.size();
			filterResults.values = filteredList;
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			
			// The shared list is emptied first. With no matches it stays empty and the view is
			// invalidated rather than refreshed. The section index is rebuilt for the rows shown.
			items.clear();
			
			if (results.count > 0) {
				items.addAll((List<AirportInfo>) results.values);
			}
			// Must be cleared first because updateIndexer only adds letters not yet present;
			// otherwise stale positions from the previous list would survive.
			alphaIndexer.clear();
			updateIndexer();
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
    	
    }
    
	@Override
	public int getPositionForSection(int section) {
		// Section must be within sections; the stored position comes from the latest indexer
		// rebuild.
		return this.alphaIndexer.get(this.sections[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		return 1;
	}

	@Override
	public Object[] getSections() {
		return this.sections;
	}
}
