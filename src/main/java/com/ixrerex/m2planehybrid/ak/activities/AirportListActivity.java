/*
 * Picker screen that lists airports and returns the chosen airport's IATA code to its caller.
 * onCreate builds a filterable, fast-scrolling list and then asks AirportService for airports
 * asynchronously. The callback passes the optional departure-airport extra to the model's filter
 * and wraps the resulting set in a fresh adapter. A tap places the code in the result intent under
 * AIRPORT_RESULT_KEY with RESULT_OK and closes the screen.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.ui.AirportItemAdapter;
import com.ixrerex.m2planehybrid.core.activity.BaseListActivity;
import com.ixrerex.m2planehybrid.core.model.AirportInfo;
import com.ixrerex.m2planehybrid.core.model.AirportModel;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackAdapter;
import com.ixrerex.m2planehybrid.core.service.AirportService;

import java.util.ArrayList;
import java.util.Set;

import roboguice.inject.InjectExtra;

public class AirportListActivity extends BaseListActivity {

    /**
     * Extra key for the already selected departure airport.
     */
    public static final String SELECTED_DEP_AIRPORT_KEY = "departure_airport";
    public static final String AIRPORT_RESULT_KEY = "selected_airport";

    /**
     * Stays null when the launching intent omits it; the value is handed unchanged to
     * getAirportList as the filter argument.
     */
    @InjectExtra(value = SELECTED_DEP_AIRPORT_KEY, optional = true)
    private String selectedDepartureAirport;

    /**
     * Request codes callers can use when starting this picker; nothing in this class reads them.
     */
    public final static int DEPARTURE_AIRPORT_SELECTION_RESULT = 1;
    public final static int ARRIVAL_AIRPORT_SELECTION_RESULT = 2;

    @Inject
    private AirportService airportService;

    private AirportItemAdapter mAdapter;

    AsyncCallbackAdapter<AirportModel> airportCallback = new AsyncCallbackAdapter<AirportModel>() {

        @Override
        public void onError(Throwable e) {
            handleException(e);
        }

        @Override
        public void onSuccess(AirportModel model) {
            showAirportList(model);
        }

        private void showAirportList(AirportModel model) {
            // The true flag and the departure code go straight to the model, which decides which
            // airports are offered.
            Set<AirportInfo> airportList = model.getAirportList(true, selectedDepartureAirport);
            populateList(airportList);
        }
    };

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        initView();
        loadAirports();
    }

    private void initView() {
        // Must come before setContentView, because the platform rejects window features requested
        // after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.airport_list);

        LinearLayout mainLinearLayout = (LinearLayout) findViewById(R.id.main);
        mainLinearLayout.setBackgroundResource(R.drawable.listbg);

        // A transparent cache hint stops the list's scrolling cache from painting a solid colour
        // over the listbg background.
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setFastScrollEnabled(true);
        setTextFilterEnabled(true);
    }

    private void loadAirports() {
        // This will trigger airportCallback.onSuccess which shows the airport list
        airportService.getAirports(airportCallback);
    }

    /**
     * Generates a flat list to be displayed by the adapter.
     */
    private void populateList(Set<AirportInfo> airportList) {
        // The set is copied into a list because the adapter works by position; each load replaces
        // any earlier adapter with a new one.
        mAdapter = new AirportItemAdapter(this, android.R.layout.simple_list_item_2, new
                ArrayList<AirportInfo>(airportList));
        setListAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        hideSoftInput();
        // The item is read through the list view, so it is the one the adapter holds at the tapped
        // position.
        AirportInfo airportInfo = (AirportInfo) l.getItemAtPosition(position);

        Intent resultIntent = new Intent();
        // Only the IATA code is returned; callers read it back with AIRPORT_RESULT_KEY.
        resultIntent.putExtra(AIRPORT_RESULT_KEY, airportInfo.getIata());
        setResult(RESULT_OK,resultIntent);
        finish();
    }
}
