/*
 * Lists the bookings saved in the local database and opens the detail screen for the one the user
 * taps. onCreate fills the adapter once from the database helper. A tap looks up the Booking at
 * that position and passes it as the extra that StoredBookingActivity injects.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.storage.AirAsiaDatabaseHelper;
import com.ixrerex.m2planehybrid.ak.ui.StoredBookingAdapter;
import com.ixrerex.m2planehybrid.core.model.Booking;

public class StoredBookingListActivity extends AirAsiaBaseListActivity {

	private static final String TAG = StoredBookingListActivity.class.getSimpleName();

	private StoredBookingAdapter adapter;

	@Inject
	private AirAsiaDatabaseHelper databaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stored_bookings_list);

		adapter = new StoredBookingAdapter(this, R.layout.multiline_list_entry2);
		setListAdapter(adapter);
		initBookingList();
	}

	private void initBookingList() {
		// Clearing first means a repeat call replaces the entries instead of adding duplicates.
		// The list reflects the database only as it was when this runs.
		adapter.clear();

		for (Booking booking : databaseHelper.getBookings()) {
			adapter.add(booking);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list position indexes the adapter directly, because the adapter holds exactly the
		// bookings added above, in database order.
		Booking booking = adapter.getItem(position);
		openBookingDetailsPage(booking);
	}

	private void openBookingDetailsPage(Booking booking) {
		Intent intent = new Intent(this, StoredBookingActivity.class);
		// The key must match the InjectExtra key in StoredBookingActivity; otherwise its booking
		// field is not injected.
		intent.putExtra(StoredBookingActivity.BOOKING, booking);
		startActivity(intent);
	}

}
