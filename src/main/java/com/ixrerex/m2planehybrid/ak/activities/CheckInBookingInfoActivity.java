/*
 * Drives the first check-in screen: picking a departure airport, entering a booking number and
 * sending a check-in search. The airport pick comes back from AirportListActivity through
 * onActivityResult as an IATA code. updateSelectedAirport resolves that code asynchronously
 * through AirportService before it lands in selectedDepartureAirport. Continue checks that an
 * airport is set and the PNR is valid, copies the airport into searchedDepartureAirport, and calls
 * CheckInService with onCheckInSearch, whose result picks the next screen. A separate text link
 * opens the check-in demo in the web view.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.model.AirportInfo;
import com.ixrerex.m2planehybrid.core.model.AirportModel;
import com.ixrerex.m2planehybrid.core.model.CheckInSearchResult;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackAdapter;
import com.ixrerex.m2planehybrid.core.service.AirportService;
import com.ixrerex.m2planehybrid.core.service.CheckInService;
import com.ixrerex.m2planehybrid.core.ui.InternalUrlSpan;
import com.ixrerex.m2planehybrid.core.utils.StringUtils;
import com.ixrerex.m2planehybrid.core.utils.Validation;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * First check-in step. The user picks a departure airport and enters a booking number. A
 * successful search with passengers to check in opens the flight selection; otherwise it opens
 * the check-in form URL in the web view.
 */
public class CheckInBookingInfoActivity extends AirAsiaBaseActivity {

    @InjectView(R.id.checkin_demo_link)
    private TextView checkInDemoLink;

    @InjectView(R.id.checkin_departure_airport_row)
    private View departureAirportRow;

    @InjectView(R.id.checkin_departure_airport)
    private TextView departureAirportText;

    @InjectView(R.id.checkin_booking_number)
    private TextView pnrText;

    @InjectResource(R.string.error_title)
    private String errorTitle;

    @InjectView(R.id.continue_button)
    private Button continueButton;

    @Inject
    private AirportService airportService;

    @Inject
    private CheckInService checkInService;

    /**
     * Null until a lookup resolves a picked code, so pressing continue before any pick shows the
     * select-airport alert.
     */
    private String selectedDepartureAirport;
    /** The departure airport that the last search sent. */
    private String searchedDepartureAirport;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.check_in_booking_info);

        initText();
        initListeners();
    }

    private void initText() {
        // The span runs from index 0 to the text's length, so tapping anywhere in the text opens
        // the demo.
        SpannableString demoLink = new SpannableString(getText(R.string.checkin_booking_info_demo));

        InternalUrlSpan checkinDemoSpan = new InternalUrlSpan(new View.OnClickListener() {

            @Override
            public void onClick(View widget) {
                akWebService.loadCheckinDemoWebView(CheckInBookingInfoActivity.this);
            }
        });
        demoLink.setSpan(checkinDemoSpan, 0, demoLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkInDemoLink.setText(demoLink);
        // Without LinkMovementMethod the TextView does not route taps to its clickable spans, and
        // the demo link would do nothing.
        checkInDemoLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initListeners() {
        departureAirportRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showAirportListActivity();
            }
        });

        continueButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String pnr = pnrText.getText().toString();
                if (hasValidInput(pnr)) {
                    // Copied here, before the asynchronous search starts, so a new airport pick
                    // made while the search runs cannot change the code put into the form URL.
                    searchedDepartureAirport = selectedDepartureAirport;
                    checkInService.retrieveCheckInSearch(pnr, selectedDepartureAirport, onCheckInSearch);
                }
            }
        });
    }

    private boolean hasValidInput(String pnr) {
        boolean isValid = true;
        // The airport is checked before the PNR, and the PNR is checked only when an airport is
        // set, so each tap shows at most one alert.
        if (selectedDepartureAirport == null) {
            dialogFactory.createSimpleAlertDialogue(this, errorTitle,
                    getString(R.string.checkin_booking_info_select_departure_airport)).show();
            isValid = false;
        } else {
            isValid = hasValidPnr(pnr);
        }
        return isValid;
    }

    private boolean hasValidPnr(String pnr) {
        boolean isValidPnr = true;
        // Each failing branch shows its own alert and returns false; only a PNR that passes both
        // checks returns true.
        if (!Validation.isValidPnr(pnr)) {
            dialogFactory.createSimpleAlertDialogue(this, errorTitle,
                    getString(R.string.checkin_booking_info_invalid_pnr)).show();
            isValidPnr = false;
        } else if (!StringUtils.hasText(pnr)) {
            dialogFactory.createSimpleAlertDialogue(this, errorTitle,
                    getString(R.string.checkin_booking_info_empty_pnr)).show();
            isValidPnr = false;
        }
        return isValidPnr;
    }

    private void showAirportListActivity() {
        Intent airports = new Intent(this, AirportListActivity.class);
        // The request code must match the case handled in onActivityResult.
        startActivityForResult(airports, AirportListActivity.DEPARTURE_AIRPORT_SELECTION_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AirportListActivity.DEPARTURE_AIRPORT_SELECTION_RESULT:
                // A cancelled pick, meaning any result other than RESULT_OK, leaves the current
                // selection and label unchanged.
                if (resultCode == RESULT_OK) {
                    // The airport list returns its choice as an IATA code under the
                    // selected_airport extra; updateSelectedDepartureAirport ignores a null code.
                    String iata = data.getStringExtra("selected_airport");
                    updateSelectedDepartureAirport(iata);
                }
                break;
            default:
                break;
        }
    }

    private void updateSelectedDepartureAirport(String iata) {
        if (iata != null) {
            updateSelectedAirport(SearchCriteriaActivity.Airport.DEPARTURE, iata);
        }
    }

    private void updateSelectedAirport(final SearchCriteriaActivity.Airport airportType, final String iata) {
        // The IATA code is resolved against the airport list asynchronously.
        // selectedDepartureAirport changes only here: it is set when the code is found, or cleared
        // to null when it is not, which forces a new pick before continuing. When the lookup
        // fails, the picked code is shown and used as it is.
        airportService.getAirports(new AsyncCallbackAdapter<AirportModel>() {
            @Override
            public void onSuccess(AirportModel result) {
                AirportInfo airport = result.getAirportForIata(iata);
                if (airport != null) {
                    // Only the DEPARTURE type is handled, so any other type makes both callbacks
                    // do nothing.
                    if (SearchCriteriaActivity.Airport.DEPARTURE.equals(airportType)) {
                        // The label shows the airport name, while the field keeps the code,
                        // because the code is what the search sends.
                        departureAirportText.setText(airport.getName());
                        selectedDepartureAirport = iata;
                    }
                } else {
                    if (SearchCriteriaActivity.Airport.DEPARTURE.equals(airportType)) {
                        departureAirportText.setText(R.string.avl_no_selection);
                        selectedDepartureAirport = null;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                CheckInBookingInfoActivity.this.handleException(e);
                if (SearchCriteriaActivity.Airport.DEPARTURE.equals(airportType)) {
                    departureAirportText.setText(iata);
                    selectedDepartureAirport = iata;
                }
            }
        });
    }

    private AsyncCallback<CheckInSearchResult> onCheckInSearch = new AsyncCallbackAdapter<CheckInSearchResult>() {

        @Override
        public void onSuccess(CheckInSearchResult result) {
            // When passengers are still to be checked in, flight selection opens with the whole
            // result as an extra. Otherwise the method falls through to the web form.
            if (result.isHasPassengerToCheckIn()) {
                Intent flightSelection = new Intent(CheckInBookingInfoActivity.this, CheckInFlightSelectionActivity.class);
                flightSelection.putExtra(CheckInFlightSelectionActivity.CHECK_IN_SEARCH_RESULT, result);
                startActivity(flightSelection);
                return;
            }
            // The format string receives the PNR from the search result and then the airport code
            // that the search sent.
            String checkInFormPath = getString(R.string.checkin_form_url, result.getPnr(), searchedDepartureAirport);
            akWebService.loadUrlOnWebView(CheckInBookingInfoActivity.this, checkInFormPath);
        };

        @Override
        public void onError(Throwable e) {
            // Search failures go only to the shared handler, and the screen stays open with its
            // inputs as they were.
            CheckInBookingInfoActivity.this.handleException(e);
        }
    };
}
