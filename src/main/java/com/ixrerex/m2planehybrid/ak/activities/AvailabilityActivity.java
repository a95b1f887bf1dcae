/*
 * Flight availability screen for one leg of a search. onCreate sets up the adapter and requests
 * availability: for the outbound leg it records the search first, and for the inbound leg it sends
 * only the return date. It also loads airports to name the header, and searcherCallback refills
 * the list and the note when results arrive. The previous and next arrows move this leg's date in
 * the shared SearchCriteria and search again. Tapping a fare records the selection; after the
 * outbound choice of a round trip this activity starts again in return mode, and otherwise the
 * booking web view takes over.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.ui.AvailabilityAdapter;
import com.ixrerex.m2planehybrid.core.model.AirportInfo;
import com.ixrerex.m2planehybrid.core.model.AirportModel;
import com.ixrerex.m2planehybrid.core.model.Availability;
import com.ixrerex.m2planehybrid.core.model.Fare;
import com.ixrerex.m2planehybrid.core.model.Journey;
import com.ixrerex.m2planehybrid.core.model.JourneySelection;
import com.ixrerex.m2planehybrid.core.model.SearchCriteria;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackAdapter;
import com.ixrerex.m2planehybrid.core.service.AirportService;
import com.ixrerex.m2planehybrid.core.service.AvailabilityService;
import com.ixrerex.m2planehybrid.core.service.WebViewService;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;
import com.ixrerex.m2planehybrid.core.utils.StringUtils;

import java.util.Date;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class AvailabilityActivity extends AirAsiaBaseListActivity {

    public static final String SEARCH_CRITERIA_EXTRA = "search_criteria";
    private static final String IS_RETURN_FLIGHT_EXTRA = "return_flights";

    /**
     * Required extra; the same object is changed when the user moves dates and is passed on to the
     * return-leg instance.
     */
    @InjectExtra(SEARCH_CRITERIA_EXTRA)
    private SearchCriteria searchCriteria;

    /**
     * False when the extra is absent, which selects the outbound leg; only the round-trip flow in
     * flightSelectionHandler sets it to true.
     */
    @InjectExtra(value = IS_RETURN_FLIGHT_EXTRA, optional = true)
    private boolean returnFlights;

    @Inject
    AvailabilityService availabilityService;

    @Inject
    AirportService airportService;

    @Inject
    WebViewService webViewService;

    private AsyncCallbackAdapter<Availability> searcherCallback = new AsyncCallbackAdapter<Availability>() {

        @Override
        public void onError(Throwable e) {
            handleException(e);
        }

        @Override
        public void onSuccess(Availability result) {
            // Replaces rather than appends, so the list never mixes journeys from two different
            // dates.
            avlAdapter.clear();

            for (Journey journey : result.journeys) {
                avlAdapter.add(journey);
            }
            avlAdapter.notifyDataSetChanged();
            // Hidden first so a note from an earlier date disappears; it is shown again only when
            // the new note differs from StringUtils.EMPTY.
            availabilityNote.setVisibility(View.GONE);
            if (!StringUtils.EMPTY.equals(result.note)) {
                availabilityNote.setVisibility(View.VISIBLE);
                availabilityNote.setText(result.note);
            }
        }
    };

    @InjectView(R.id.avl_next_day)
    private ImageView nextDay;
    @InjectView(R.id.avl_previous_day)

    private ImageView prevDay;

    @InjectView(R.id.txt_flight_details)
    private TextView txtFlightDetails;

    @InjectView(R.id.txt_availability_date)
    private TextView txtAvailabilityDate;

    private AirportModel airportModel;

    /**
     * Today as a yyyyMMdd integer. Year, month and day fill successively lower digits, so
     * comparing two such integers orders the dates the same way the calendar does.
     */
    private int dateToday;

    @InjectView(R.id.availability_note)
    private TextView availabilityNote;

    private AvailabilityAdapter avlAdapter;

	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.availability_screen);

        // The fare listener is handed to the adapter, so taps on fare views inside the rows reach
        // fareListener here.
        avlAdapter = new AvailabilityAdapter(this, R.layout.availability_entry, fareListener);
        setListAdapter(avlAdapter);

        // Get Today's date
        dateToday = Integer.parseInt(DateUtils.getDateString(new Date(), "yyyyMMdd"));

        if (returnFlights) {
            // Return mode does not record the search; it passes a null departure date and only the
            // return date.
            availabilityService.getFlightAvailability(true, null, searchCriteria.getReturnDate
                    (), searcherCallback);
        } else {
            if (searchCriteria == null) {
                Ln.e("Error: Search Criteria extra was null when searching for departing flights");
                finish();
            }

            // The outbound search both records the criteria and fetches availability through a
            // single service call.
            availabilityService.recordSearchAndGetFlightAvailability(searchCriteria,
                    returnFlights, searcherCallback);
        }

        // Airports load alongside availability, and the header is first filled when they arrive.
        // Until then txtFlightDetails stays unset unless a date change fills it with raw codes.
        airportService.getAirports(new AsyncCallbackAdapter<AirportModel>() {

            @Override
            public void onError(Throwable e) {
                handleException(e);
            }

            @Override
            public void onSuccess(AirportModel result) {
                AvailabilityActivity.this.airportModel = result;
                // Shows the date of the leg this instance displays.
                fillHeader(returnFlights ? searchCriteria.getReturnDate() : searchCriteria
                        .getDepartureDate());
            }
        });

        addFooter();
        addListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Adds the previous/next day listeners.
     */
	private void addListeners() {
        // Each arrow steps one day from the date currently stored for this leg, and handleNewDate
        // writes the result back, so repeated taps keep moving.
        nextDay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (returnFlights) {
                    handleNewDate
                            (DateUtils.getNextDay(searchCriteria.getReturnDate()));
                } else {
                    handleNewDate
                            (DateUtils.getNextDay(searchCriteria.getDepartureDate()));
                }
            }

        });
        prevDay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (returnFlights) {
                    handleNewDate
                            (DateUtils.getPreviousDay(searchCriteria.getReturnDate()));
                } else {
                    handleNewDate
                            (DateUtils.getPreviousDay(searchCriteria.getDepartureDate()));
                }
            }

        });
    }

    /**
     * Handles date change when user navigates previous/next day button.
     */
    private void handleNewDate(Date date) {
        Date retDate;
        Date depDate;

        // Only the viewed leg's date changes; the other date is kept, so the service always
        // receives the full pair.
        if (returnFlights) {
            retDate = date;
            depDate = searchCriteria.getDepartureDate();
            // Written back into searchCriteria, so later arrow taps and the return-leg instance,
            // which receives the same object, see the new date.
            searchCriteria.setReturnDate(retDate);
        } else {
            retDate = searchCriteria.getReturnDate();
            depDate = date;
            searchCriteria.setDepartureDate(depDate);
        }

        availabilityService.getFlightAvailability(returnFlights, depDate, retDate, searcherCallback);
        // The header and the previous-day arrow update at once, before the new results arrive.
        fillHeader(returnFlights ? retDate : depDate);
    }

    private void fillHeader(Date displayingDate) {

        String departing;
        String arriving;

        // For the return leg, origin and destination swap, because that flight goes from the
        // search's arrival airport back to its departure airport.
        if (returnFlights) {
            departing = searchCriteria.getArrivalIata();
            arriving = searchCriteria.getDepartureIata();
        } else {
            departing = searchCriteria.getDepartureIata();
            arriving = searchCriteria.getArrivalIata();
        }

        // Without both codes the header is left as it was.
        if (departing == null || arriving == null) {
            return;
        }

        // Until the airports have loaded, or when the model does not know a code, the raw IATA
        // code is shown instead of a name.
        AirportInfo departingAirport = airportModel == null ? null : airportModel.getAirportForIata(departing);
        if (departingAirport != null) {
            departing = departingAirport.getName();
        }

        AirportInfo arrivalAirport = airportModel == null ? null : airportModel.getAirportForIata(arriving);
        if (arrivalAirport != null) {
            arriving = arrivalAirport.getName();
        }

        String flightDetails = getResources().getString(R.string.flight_details, departing,
                arriving);
        txtFlightDetails.setText(flightDetails);
        txtAvailabilityDate.setText(DateUtils.getDisplayDateWithDayOfWeek(displayingDate));

        int selectedDate = Integer.parseInt(DateUtils.getDateString(displayingDate, "yyyyMMdd"));

        // The previous-day arrow is hidden when the shown date is today or earlier, so the user
        // cannot step into the past; it appears once the shown date is later than today.
        if (dateToday >= selectedDate) {
            prevDay.setVisibility(View.INVISIBLE);
        } else {
            prevDay.setVisibility(View.VISIBLE);
        }
    }

    private void addFooter() {
        //Nothing to show
    }

    private OnClickListener fareListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A null fare means the tapped view carries no fare, so the tap does nothing.
            Fare selectedFare = avlAdapter.getFareForView(v);
            if (selectedFare != null) {
                int selectedJourney = getSelectedJourneyIndexFromView(v);
                // The fare's code and level together with the journey's list index identify the
                // chosen flight for the service.
                JourneySelection selection = new JourneySelection(0, selectedFare.getCode(),
                        selectedFare.getLevel(), selectedJourney);

                if (returnFlights) {
                    availabilityService.recordReturnSelection(selection, flightSelectionHandler);
                } else {
                    availabilityService.recordDepartureSelection(selection,
                            flightSelectionHandler);
                }
            }
        }
    };

    private AsyncCallbackAdapter<Boolean> flightSelectionHandler = new AsyncCallbackAdapter<Boolean>() {

        @Override
        public void onError(final Throwable error) {
            handleException(error);
        }

        @Override
        public void onSuccess(Boolean result) {
            // A chosen return fare, or an outbound fare on a one-way search, ends the selection
            // and opens the booking web view. An outbound fare on a round trip instead opens a new
            // instance for the return leg, carrying the same criteria.
            if (returnFlights) {
                handleWebViewSwitch();
            } else if (searchCriteria.isOneWay()) {
                handleWebViewSwitch();
            } else {
                Intent availability = new Intent(AvailabilityActivity.this, AvailabilityActivity
                        .class);
                availability.putExtra(IS_RETURN_FLIGHT_EXTRA, true);
                availability.putExtra(SEARCH_CRITERIA_EXTRA, searchCriteria);
                startActivity(availability);
            }
        }
    };

    private void handleWebViewSwitch() {
        webViewService.loadBookingWebView(this);
    }

	/**
	 * Walks up from the fare view to the fare container, then the journey row, then the list.
	 * indexOfChild counts only visible children, so adding the first visible position gives the
	 * adapter index; for example, first visible 3 and child index 2 give journey 5.
	 */
	private int getSelectedJourneyIndexFromView(View v) {
        LinearLayout fareContainer = (LinearLayout) v.getParent();
        LinearLayout journeyLayout = (LinearLayout) fareContainer.getParent();
        ListView journeyList = (ListView) journeyLayout.getParent();
        int position = journeyList.getFirstVisiblePosition();
        int index = journeyList.indexOfChild(journeyLayout);
        return position + index;
    }


}
