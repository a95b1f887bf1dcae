/*
 * Builds a check-in screen from the search result passed in as an intent extra. For each flight
 * option it inflates one row showing the flight codes, the date, the check-in status, the times
 * and the airports, and adds one checkbox per passenger. Each checkbox is tagged with a key made
 * from the booking reference, the flight numbers and the passenger's names. The continue button
 * gathers the checked, enabled boxes into a map keyed by list position and, if there are any,
 * passes it to CheckInService. On success the callback opens the barcode delivery screen, and
 * errors go to handleException.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.internal.Lists;
import com.google.inject.internal.Maps;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.model.CheckInFlightOption;
import com.ixrerex.m2planehybrid.core.model.CheckInSearchResult;
import com.ixrerex.m2planehybrid.core.model.Flight;
import com.ixrerex.m2planehybrid.core.model.Passenger;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackAdapter;
import com.ixrerex.m2planehybrid.core.service.CheckInService;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;

import java.util.List;
import java.util.Map;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class CheckInFlightSelectionActivity extends AirAsiaBaseActivity {

    /**
     * Extra key under which the caller must put the CheckInSearchResult; onCreate reads its
     * options and booking reference.
     */
    public static final String CHECK_IN_SEARCH_RESULT = "checkInSearchResult";

    @InjectExtra(CHECK_IN_SEARCH_RESULT)
    private CheckInSearchResult checkInSearchResult;

    @Inject
    private LayoutInflater layoutInflater;

    @Inject
    private CheckInService checkInService;

    @InjectResource(R.string.error_title)
    private String errorTitle;

    @InjectView(R.id.checkin_flight_selection_flight_options)
    private LinearLayout flightOptions;

    @InjectView(R.id.continue_button)
    private Button continueButton;

    /**
     * Parsed once in initColors and used as text colors for checkboxes and status labels, so they
     * must be set before initFlightSelections runs.
     */
    private int formFieldColor;

    private int disabledFormFieldColor;

    private int notYetOpenStatusColor;

    private int closedStatusColor;

    private int openStatusColor;

    /**
     * Holds every passenger checkbox in creation order, across all options; a box's position in
     * this list becomes its key in getFlightPassengerSelections.
     */
    private List<CheckBox> flightSelectionCheckBoxes;

    private static final String DATE_FORMAT = "EEE dd MMM";

    private static final String TIME_FORMAT = "HH:mm";

    private static final String KEY_DELIMITER = "-";

    private static final String PASSENGER_NAME_DELIMITER = " ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is added, hence
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.check_in_flight_selection);
        // Colors must be parsed first: initFlightSelections reads the color fields, which would
        // still be 0 (fully transparent) otherwise.
        initColors();
        initFlightSelections();
        initListeners();
    }

    private void initColors() {
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, which would
        // fail onCreate.
        formFieldColor = Color.parseColor(getString(R.color.form_field_text_color));
        disabledFormFieldColor = Color.parseColor(getString(R.color.disabled_form_field_text_color));

        openStatusColor = Color.parseColor(getString(R.color.checkin_status_open_color));
        closedStatusColor = Color.parseColor(getString(R.color.checkin_status_closed_color));
        notYetOpenStatusColor = Color.parseColor(getString(R.color.checkin_status_not_yet_open_color));
    }

    private void initFlightSelections() {
        flightSelectionCheckBoxes = Lists.newArrayList();

        Flight departureFlight;

        // With no options no rows or checkboxes exist, so continue will always show the no-guests
        // error.
        for (CheckInFlightOption option : checkInSearchResult.getOptions()) {
            LinearLayout optionView = (LinearLayout) layoutInflater.inflate(R.layout.check_in_flight_selection_item, null);

            TextView flightNameText = (TextView) optionView.findViewById(R.id.checkin_flight_name);
            // Each option needs at least one flight; get(0) throws IndexOutOfBoundsException on an
            // empty list.
            departureFlight = option.getFlights().get(0);
            StringBuilder sb = new StringBuilder().append(departureFlight.getCarrierCode()).append(departureFlight.getFlightNumber());
            int flightCount = option.getFlights().size();

            // Later legs are appended after the first, so two flights give a title such as "XY12 |
            // XY34".
            for (int j = 1; j < flightCount; j++) {
                Flight flight = option.getFlights().get(j);
                sb.append(" | ").append(flight.getCarrierCode()).append(flight.getFlightNumber());
            }

            String departureDate = DateUtils.getDateString(departureFlight.getDepartureDateTime(), DATE_FORMAT);
            flightNameText.setText(getString(R.string.checkin_flight_selection_flight_title, sb.toString(), departureDate));

            TextView flightStatusText = (TextView) optionView.findViewById(R.id.checkin_flight_status);
            String checkInStatus = departureFlight.getCheckInStatus();

            // The match is case-sensitive; null or any other value falls through to the
            // not-yet-open label and color.
            if ("open".equals(checkInStatus)) {
                flightStatusText.setText(R.string.checkin_flight_selection_flight_checkin_status_open);
                flightStatusText.setTextColor(openStatusColor);

            } else if ("closed".equals(checkInStatus)) {
                flightStatusText.setText(R.string.checkin_flight_selection_flight_checkin_status_closed);
                flightStatusText.setTextColor(closedStatusColor);

            } else {
                flightStatusText.setText(R.string.checkin_flight_selection_flight_checkin_status_not_open_yet);
                flightStatusText.setTextColor(notYetOpenStatusColor);
            }

            TextView flightCheckInTimeText = (TextView) optionView.findViewById(R.id.checkin_flight_checkin_time);
            // String concatenation turns a null message into the text "(null)".
            flightCheckInTimeText.setText("(" + departureFlight.getCheckInMessage() + ")");

            TextView flightDepartFromText = (TextView) optionView.findViewById(R.id.checkin_flight_departs_from);
            // The departure and arrival times and airports here all come from the first flight of
            // the option.
            flightDepartFromText.setText(getString(R.string.checkin_flight_selection_flight_departs_text,
                    DateUtils.getDateString(departureFlight.getDepartureDateTime(), TIME_FORMAT), departureFlight.getDepartureAirport()));

            TextView flightArrivesInText = (TextView) optionView.findViewById(R.id.checkin_flight_arrives_in);
            flightArrivesInText.setText(getString(R.string.checkin_flight_selection_flight_arrives_text,
                    DateUtils.getDateString(departureFlight.getArrivalDateTime(), TIME_FORMAT), departureFlight.getArrivalAirport()));

            LinearLayout checkinGuestsLayout = (LinearLayout) optionView.findViewById(R.id.checkin_guests);
            initCheckBoxes(checkInSearchResult.getPnr(), option, checkinGuestsLayout);

            flightOptions.addView(optionView);
        }
    }

    /**
     * The key uses checkInSearchResult's booking reference, and one checkbox is made per passenger
     * of the option.
     */
    private void initCheckBoxes(String pnr, CheckInFlightOption option, LinearLayout checkinGuestsLayout) {
        int flightCount = option.getFlights().size();

        for (Passenger passenger : option.getPassengers()) {
            StringBuilder sb = new StringBuilder().append(checkInSearchResult.getPnr()).append(KEY_DELIMITER);
            CheckBox checkBox = new CheckBox(this);
            String passengerName = getNameOf(passenger);

            // The tag accumulates a key part for every flight of the option
            for (int j = 0; j < flightCount; j++) {
                String flightKey = option.getFlights().get(j).getFlightNumber();

                sb.append(flightKey).append(KEY_DELIMITER).append(passenger.getFirstName()).append(KEY_DELIMITER).append(passenger.getLastName());

                // Text, color and state are set again on every pass; only the tag changes, and the
                // last pass decides it. For one flight, reference ABC, flight 123 and Jane Doe,
                // the tag is "ABC-123-Jane-Doe".
                checkBox.setTag(sb.toString());
                checkBox.setText(passengerName);
                checkBox.setTextColor(formFieldColor);
                checkBox.setChecked(passenger.isCheckedIn());

                // Passengers already checked in show as ticked but disabled, so
                // getFlightPassengerSelections leaves them out.
                if (passenger.isCheckedIn()) {
                    checkBox.setTextColor(disabledFormFieldColor);
                    checkBox.setClickable(false);
                    checkBox.setEnabled(false);
                }
            }

            checkinGuestsLayout.addView(checkBox);
            flightSelectionCheckBoxes.add(checkBox);
        }
    }

    /**
     * Joins title, first and last name with single spaces, e.g. "Ms Jane Doe"; a null part shows
     * as "null".
     */
    private String getNameOf(Passenger passenger) {
        return passenger.getTitle() + PASSENGER_NAME_DELIMITER + passenger.getFirstName() + PASSENGER_NAME_DELIMITER + passenger.getLastName();
    }

    private void initListeners() {
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a non-empty selection reaches the service; otherwise the user sees an alert
                // and stays on the screen.
                Map<Integer, String> flightPassengerSelections = getFlightPassengerSelections();
                if (userHasSelectedGuestsToCheckIn(flightPassengerSelections)) {
                    checkInService.recordFlightSelectionDetails(flightPassengerSelections, onRecordFlightSelection);
                }
            }
        });
    }

    /**
     * Returns false and shows an alert dialog when nothing is selected; it returns true otherwise.
     */
    private boolean userHasSelectedGuestsToCheckIn(Map<Integer, String> flightPassengerSelections) {
        boolean result = true;

        if (flightPassengerSelections.isEmpty()) {
            result = false;
            dialogFactory.createSimpleAlertDialogue(this, errorTitle, getString(R.string.checkin_flight_selection_checkin_guests_no_guests_selected))
                    .show();
        }

        return result;
    }

    /**
     * Maps list positions to tags for enabled, checked boxes. With box 0 disabled and boxes 1 and
     * 2 checked, the result is {1: tag1, 2: tag2}.
     */
    private Map<Integer, String> getFlightPassengerSelections() {
        Map<Integer, String> flightSelections = Maps.newHashMap();
        int count = flightSelectionCheckBoxes.size();
        CheckBox flightSelectionCheckBox;

        for (int i = 0; i < count; i++) {
            flightSelectionCheckBox = flightSelectionCheckBoxes.get(i);
            if (flightSelectionCheckBox.isEnabled() && flightSelectionCheckBox.isChecked()) {
                Ln.i("flightSelectionCheckBox.getTag(): %s", flightSelectionCheckBox.getTag());
                flightSelections.put(i, (String) flightSelectionCheckBox.getTag());
            }
        }

        return flightSelections;
    }

    /**
     * The Boolean result is not inspected: any success callback, even with false, starts the
     * barcode delivery screen.
     */
    private AsyncCallback<Boolean> onRecordFlightSelection = new AsyncCallbackAdapter<Boolean>() {

        @Override
        public void onSuccess(Boolean success) {
            Intent intent = new Intent(CheckInFlightSelectionActivity.this, CheckInBarcodeDeliveryActivity.class);
            startActivity(intent);
        }

        @Override
        public void onError(Throwable e) {
            // Shows the error through the base activity before logging it as a warning.
            handleException(e);
            Ln.w(e);
        }
    };

}
