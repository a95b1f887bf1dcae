/*
 * Collects flight search criteria (one-way or return, departure and arrival airports, dates, adult
 * and infant counts) and starts AvailabilityActivity with the resulting SearchCriteria. onCreate
 * wires the click listeners, then fills bounds and starting values from the intent extras or,
 * failing those, from AvailabilityService's recent searches. Airport choices go to
 * AirportListActivity and come back through onActivityResult by request code. Date choices go
 * through ModalActivityHandler instances kept in the modals map under their own request codes.
 * Airport codes only become selections once AirportService returns its airport list
 * asynchronously.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.ak.ui.Action;
import com.ixrerex.m2planehybrid.core.model.AirportInfo;
import com.ixrerex.m2planehybrid.core.model.AirportModel;
import com.ixrerex.m2planehybrid.core.model.SearchCriteria;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackAdapter;
import com.ixrerex.m2planehybrid.core.service.AirportService;
import com.ixrerex.m2planehybrid.core.service.AvailabilityService;
import com.ixrerex.m2planehybrid.core.ui.ModalActivityHandler;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;
import com.ixrerex.m2planehybrid.core.widget.CalendarActivity;
import com.ixrerex.m2planehybrid.core.widget.NumberPicker;
import com.ixrerex.m2planehybrid.core.widget.Switch;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class SearchCriteriaActivity extends AirAsiaBaseActivity {

    /**
     * Intent extra keys: DEPARTURE_KEY, ARRIVAL_KEY and DEPARTURE_DATE_KEY are read while onCreate
     * initialises the fields, and SELECTED_DEP_AIRPORT_KEY is sent to AirportListActivity with the
     * departure code when the arrival list is opened.
     */
    public static final String SELECTED_DEP_AIRPORT_KEY = "departure_airport";
    public static final String DEPARTURE_KEY = "dep";
    public static final String ARRIVAL_KEY = "arr";
    public static final String DEPARTURE_DATE_KEY = "depdate";

    @InjectView(R.id.avl_type_one_way)
    private Switch oneWayFlightToggleButton;

    @InjectView(R.id.avl_type_return)
    private Switch returnFlightToggleButton;

    @InjectView(R.id.avl_passenger_adult)
    private NumberPicker adults;

    @InjectView(R.id.avl_passenger_infant)
    private NumberPicker infants;

    @InjectView(R.id.avl_departure_date)
    private TextView departureDateText;

    @InjectView(R.id.avl_return_date)
    private TextView returnDateText;

    @InjectView(R.id.avl_departure_airport)
    private TextView departureAirportText;

    @InjectView(R.id.avl_arrival_airport)
    private TextView arrivalAirportText;

    @InjectView(R.id.avl_submit)
    private Button submitButton;

    /**
     * IATA codes of the chosen airports; null means nothing valid is chosen and makes submit show
     * an error. They are set only inside updateSelectedAirport's callbacks, and
     * resetArrivalAirport clears the arrival code.
     */
    private String selectedDepartureAirport;
    private String selectedArrivalAirport;
    /**
     * Both dates start equal in initialiseDateFields, and updateReturnDate moves the return date
     * forward whenever it falls before the departure date.
     */
    private Date selectedReturnDate;
    private Date selectedDepartureDate;


    @InjectView(R.id.avl_return_date_row)
    private View returnDateRow;

    @InjectView(R.id.avl_departure_date_row)
    private View departureDateRow;

    @InjectView(R.id.avl_departure_airport_row)
    private View departureAirportRow;

    @InjectView(R.id.avl_arrival_airport_row)
    private View arrivalAirportRow;

    @InjectResource(R.string.error_title)
    private String errorTitle;

    @InjectResource(R.integer.minAdults)
    private int minAdults;

    @InjectResource(R.integer.minInfants)
    private int minInfants;

    @InjectResource(R.integer.maxAdults)
    private int maxAdults;

    @InjectResource(R.integer.maxInfants)
    private int maxInfants;

    /**
     * Taken from MainApplication.versionInformation in initialiseDateBounds; it is the number of
     * days after today that both calendars allow.
     */
    private int maxDaysAheadOfSearch;

    @InjectView(R.id.avl_date_separator_row)
    private View dateSeparatorRow;

    /**
     * Tracks which toggle is on; submit checks and sends the return date only while it is true.
     */
    private boolean returnSelected;

    @Inject
    AvailabilityService availabilityService;

    /**
     * Bounds computed once in initialiseDateBounds. minReturnDate is mutable shared state:
     * updateReturnDate moves it to the departure date, and the return calendar reads it each time
     * it prepares its intent.
     */
    private Calendar today;
    private Calendar minReturnDate;
    private Calendar maxReturnDate;
    private Calendar minDepartureDate;
    private Calendar maxDepartureDate;

    /**
     * Maps each request code handed out by registerModal to its handler, so onActivityResult can
     * route results that match neither airport list.
     */
    private final Map<Integer,ModalActivityHandler> modals = new HashMap<Integer, ModalActivityHandler>();
    /**
     * Request codes 1 and 2 belong to the airport lists, so modal ids start at 3 to keep them apart
     * in onActivityResult.
     */
    private int modalActivityId = 3;

    @Inject
    private AirportService airportService;

    /**
     * Tells updateSelectedAirport which text field and which selected code to write.
     */
    public enum Airport {
        DEPARTURE, ARRIVAL
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every later step uses views injected from this layout, so the content view is set first.
        // initialiseDateBounds must run before initialiseDateFields because getInitialDate clones
        // today. The return-flight state is applied last, so the toggles and the visibility of the
        // rows reflect the recorded choice.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_criteria);
        addListeners();
        initialisePassengerCountBounds();
		initialiseDateBounds();
        initialiseDateFields();
        initialiseAirportFields();
        initialiseDepartureDateCalendar();
        initialiseReturnDateCalendar();
        initialiseReturnFlightFields();
    }

    private void initialiseReturnFlightFields() {
        // Restores the one-way or return choice of the last search; setReturnFlightFieldsVisible
        // then records that same value again.
        boolean isRecentSearchReturnFlight = availabilityService.isRecentSearchReturnFlight();
        setReturnFlightFieldsVisible(isRecentSearchReturnFlight);
    }

    private void initialiseAirportFields() {
        // Intent extras win. If either one is missing, both are taken from the first recent search
        // (column 0 departure, column 1 arrival). With no recent search the extras stay as they
        // are, and any null is skipped by the update methods, leaving the field empty.
        String departureAirport = getIntent().getStringExtra(DEPARTURE_KEY);
        String arrivalAirport = getIntent().getStringExtra(ARRIVAL_KEY);

        if (departureAirport == null || arrivalAirport == null) {
            String[][] recentSearches = availabilityService.getRecentSearches();
            if (recentSearches.length > 0
                    && recentSearches[0] != null) {
                departureAirport = recentSearches[0][0];
                arrivalAirport = recentSearches[0][1];
            }
        }
        // These calls return before anything changes; the text and the selected codes are filled
        // in later by the airport list callback.
        updateSelectedDepartureAirport(departureAirport);
        updateSelectedArrivalAirport(arrivalAirport);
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
	 * Set the range of available dates to use in the UI
	 */
	private void initialiseDateBounds() {

		// Example: with 90 days allowed and today at 14:00, both maxima fall 90 days later at
		// 14:00. Each bound is its own clone because Calendar is mutable, and adding to a shared
		// instance would move today too.
		maxDaysAheadOfSearch = MainApplication.versionInformation.getMaximumDaysAheadToSearch();

        today = Calendar.getInstance();

        minDepartureDate = (Calendar) today.clone();
        maxDepartureDate = (Calendar) today.clone();
        maxDepartureDate.add(Calendar.DAY_OF_MONTH, maxDaysAheadOfSearch);

        // The user can pick today as return date
        minReturnDate = (Calendar) today.clone();
        maxReturnDate = (Calendar) today.clone();
        maxReturnDate.add(Calendar.DAY_OF_MONTH, maxDaysAheadOfSearch);
    }

    /**
     * Set the default departure date
     */
    private void initialiseDateFields() {
        // The extra is parsed by DateUtils.parseShortDateToCalendar. The return date is set to the
        // same value so that it never starts before the departure date.
        String departureDate = this.getIntent().getStringExtra(DEPARTURE_DATE_KEY);
        Date initialDate = getInitialDate(departureDate);
        String displayDate = DateUtils.getDisplayDateWithDayOfWeek(initialDate);
        departureDateText.setText(displayDate);
        selectedDepartureDate = initialDate;
        // Synchronise with departure date
        returnDateText.setText(displayDate);
        selectedReturnDate = initialDate;
    }

    private Date getInitialDate(String shortDate) {
        Date initialDate = null;
        if (shortDate == null) {
            // The clone leaves today unchanged. Example: a screen opened at 20:00 starts with
            // 08:00 on the following day.
            Calendar todayPlusTwelveHours = (Calendar) today.clone();
            // Without a given date, default to twelve hours from now
            todayPlusTwelveHours.add(Calendar.HOUR, 12);
            initialDate = todayPlusTwelveHours.getTime();
        } else {
            initialDate = DateUtils.parseShortDateToCalendar(shortDate).getTime();
        }
        return initialDate;
    }

    private void initialisePassengerCountBounds() {
        // Adults start at their minimum. The infant maximum is capped by the adult count, so with
        // maxInfants 4 and 2 adults at most 2 infants can be picked.
        adults.setMinValue(minAdults);
        adults.setMaxValue(maxAdults);
        adults.setValue(minAdults);

        infants.setMinValue(minInfants);
        infants.setMaxValue(Math.min(adults.getValue(), maxInfants));
        infants.setValue(minInfants);
        adults.setUpdaterAction(new Action() {
            @Override

            public void execute() {
                // Runs when the adult count changes: it resets the infant cap and clamps the
                // current infant value. Example: 3 infants and adults lowered to 2 gives a cap of
                // 2 and a value of min(3, 2) = 2. Raising the adult count raises the cap but
                // leaves the value alone.
                infants.setMaxValue(Math.min(adults.getValue(), maxInfants));
                infants.setValue(Math.min(infants.getValue(), infants.getMaxValue()));
            }
        });
    }

    private void initialiseDepartureDateCalendar() {
        // registerModal hands out request codes in call order, so from onCreate the departure
        // calendar gets 3 and the return calendar gets 4.
        final ModalActivityHandler modal = registerModal(
            CustomCalendarActivity.class,
            createDepartureCalendarActivityCallback()
        );
        departureDateRow.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A disabled row ignores clicks, so no calendar is shown.
                    if (v.isEnabled()) {
                        modal.show();
                    }
                }
            }
        );
    }

    private void initialiseReturnDateCalendar() {
        final ModalActivityHandler modal = registerModal(
            CustomCalendarActivity.class,
            createReturnCalendarActivityCallback()
        );
        returnDateRow.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isEnabled()) {
                        modal.show();
                    }
                }
            }
        );
    }

    private ModalActivityHandler.Callback createDepartureCalendarActivityCallback() {
        return new ModalActivityHandler.Callback() {
            @Override
            public void prepareIntent(final Intent intent) {
                // today's clone only provides a Calendar instance, which is then set to the chosen
                // date. The calendar gets the departure bounds and the current choice under
                // "input", and only one date can be selected.
                Calendar selectedDate = (Calendar) today.clone();
                selectedDate.setTime(selectedDepartureDate);
                CalendarActivity.CalendarData data = new CalendarActivity.CalendarData();
                data.setMinDate(minDepartureDate);
                data.setMaxDate(maxDepartureDate);
                data.setMaxSelected(1);
                data.setSelected(
                    new Calendar[] { selectedDate }
                );
                intent.putExtra("input", data);
            }

            @Override
            public void onResult(final Intent data) {
                // A null result, or a missing or empty "selected" array, leaves the date as it
                // was; otherwise the first element is taken as a Calendar.
                Object[] selectedDates = data == null ? null : (Object[]) data.getSerializableExtra("selected");
                if (selectedDates != null && selectedDates.length > 0) {
                    Calendar cal = (Calendar)selectedDates[0];
                    selectedDepartureDate = cal.getTime();
                    departureDateText.setText(DateUtils.getDisplayDateWithDayOfWeek(cal.getTime()));
                    // A later departure may overtake the return date, so the return date and its
                    // minimum are brought into line.
                    updateReturnDate();
                }
            }
        };
    }

    private ModalActivityHandler.Callback createReturnCalendarActivityCallback() {
        return new ModalActivityHandler.Callback() {
            @Override
            public void prepareIntent(final Intent intent) {
                Calendar selectedDate = (Calendar) today.clone();
                selectedDate.setTime(selectedReturnDate);
                CalendarActivity.CalendarData data = new CalendarActivity.CalendarData();
                // Before any departure pick this minimum is today; after one it is the departure
                // date, because updateReturnDate changes it in place.
                data.setMinDate(minReturnDate);
                data.setMaxDate(maxReturnDate);
                data.setMaxSelected(1);
                data.setSelected(
                    new Calendar[] { selectedDate }
                );
                intent.putExtra("input", data);
            }

            @Override
            public void onResult(final Intent data) {
                Object[] selectedDates = data == null ? null : (Object[]) data.getSerializableExtra("selected");
                if (selectedDates != null && selectedDates.length > 0) {
                    Calendar cal = (Calendar)selectedDates[0];
                    selectedReturnDate = cal.getTime();
                    returnDateText.setText(DateUtils.getDisplayDateWithDayOfWeek(cal.getTime()));
                    // This moves the return date only if it is before the departure date. The
                    // calendar's minimum usually keeps that from happening.
                    updateReturnDate();
                }
            }
        };
    }

    protected void updateReturnDate() {
        // The return date may end up earlier than the departure date;
        // when that happens, set the return date equal to the departure date
        minReturnDate.setTime(selectedDepartureDate);
        if (selectedDepartureDate.after(selectedReturnDate)) {
            selectedReturnDate = (Date) selectedDepartureDate.clone();
            returnDateText.setText(DateUtils.getDisplayDateWithDayOfWeek(selectedReturnDate));
        }
    }

    private void addListeners() {
        // Each helper attaches click listeners only; selection state is filled in by the later
        // steps of onCreate.
        addDepartureAirportListeners();
        addArrivalAirportListeners();
        addSubmitListener();
        addFlightTypeListener();
    }

    private void addFlightTypeListener() {
        oneWayFlightToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReturnFlightFieldsVisible(false);

            }
        });
        returnFlightToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReturnFlightFieldsVisible(true);
            }
        });
    }

    protected void setReturnFlightFieldsVisible(boolean isVisible) {
        // The value is recorded through availabilityService, which is where
        // initialiseReturnFlightFields reads it back on the next opening. Both toggles are set
        // explicitly so that exactly one of them is checked. GONE also removes the hidden rows
        // from the layout.
        returnSelected = isVisible;
        availabilityService.recordIsReturnFlight(returnSelected);
        if (returnSelected) {
            oneWayFlightToggleButton.setChecked(false);
            returnFlightToggleButton.setChecked(true);
            returnDateRow.setVisibility(View.VISIBLE);
            dateSeparatorRow.setVisibility(View.VISIBLE);
        } else {
            oneWayFlightToggleButton.setChecked(true);
            returnFlightToggleButton.setChecked(false);
            returnDateRow.setVisibility(View.GONE);
            dateSeparatorRow.setVisibility(View.GONE);
        }
    }

    private void addDepartureAirportListeners() {
        departureAirportRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAirportListActivity(false);
            }
        });

    }

    private void addArrivalAirportListeners() {
        arrivalAirportRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrival list is filtered by the departure code, so without a departure the
                // user only gets an alert.
                if (selectedDepartureAirport == null) {
                    dialogFactory.createSimpleAlertDialogue(SearchCriteriaActivity.this, errorTitle, getString(R.string.avl_select_dep_airport_first)).show();
                } else {
                    showAirportListActivity(true);
                }
            }
        });
    }

    private void addSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and only the first failure is shown. A missing return
                // date counts only for return trips. initialiseDateFields normally sets both
                // dates, so the date checks guard the case where they are unset.
                if (selectedReturnDate == null && returnSelected) {
                    dialogFactory.createSimpleAlertDialogue(
                        SearchCriteriaActivity.this,
                        errorTitle,
                        getString(R.string.avl_error_ret_date)
                    ).show();
                } else if (selectedDepartureDate == null) {
                    dialogFactory.createSimpleAlertDialogue(
                        SearchCriteriaActivity.this,
                        errorTitle,
                        getString(R.string.avl_error_dep_date)
                    ).show();
                } else if (selectedDepartureAirport == null) {
                    dialogFactory.createSimpleAlertDialogue(
                        SearchCriteriaActivity.this,
                        errorTitle,
                        getString(R.string.avl_error_dep_airport)
                    ).show();
                } else if (selectedArrivalAirport == null) {
                    dialogFactory.createSimpleAlertDialogue(
                        SearchCriteriaActivity.this,
                        errorTitle,
                        getString(R.string.avl_error_arr_airport)
                    ).show();
                } else {

                    SearchCriteria.CriteriaBuilder builder = new SearchCriteria.CriteriaBuilder(
                        selectedDepartureAirport,
                        selectedArrivalAirport,
                        selectedDepartureDate
                    );
                    // A one-way search leaves the return date out even though selectedReturnDate
                    // still holds a value.
                    if (returnSelected) {
                        builder.returnDate(selectedReturnDate);
                    }
                    int numInfants = infants.getValue();
                    int numAdults = adults.getValue();
                    builder.numAdults(numAdults).numInfants(numInfants);
                    startAvailabilityActivity(builder.build());
                }
            }

            // The criteria travel to AvailabilityActivity under the "search_criteria" extra.
            private void startAvailabilityActivity(SearchCriteria searchCriteria) {
                Intent availability = new Intent(SearchCriteriaActivity.this, AvailabilityActivity.class);
                availability.putExtra("search_criteria", searchCriteria);
                startActivity(availability);
            }

        });
    }

    public ModalActivityHandler registerModal(
        final Class<? extends Activity> targetActivity,
        final ModalActivityHandler.Callback callback
    ) {
        // The post-increment returns the current code and then advances the counter, so each
        // registration gets a different code. Storing the handler is what lets onActivityResult
        // find it.
        int id = modalActivityId++;
        ModalActivityHandler handler = new ModalActivityHandler(this, targetActivity, id, callback);
        modals.put(id, handler);
        return handler;
    }

    /**
     * true opens the arrival list filtered by departure; false opens the unfiltered departure list.
     */
    private void showAirportListActivity(Boolean filter) {
        Intent airports = new Intent(this, AirportListActivity.class);
        // Only the arrival list gets the departure code, which it uses as a filter.
        if(filter) {
            airports.putExtra(SELECTED_DEP_AIRPORT_KEY, selectedDepartureAirport);
        }
        startActivityForResult(airports, filter ? AirportListActivity.ARRIVAL_AIRPORT_SELECTION_RESULT
                : AirportListActivity.DEPARTURE_AIRPORT_SELECTION_RESULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The airport list codes are matched first; any other code goes to a registered modal.
        switch (requestCode) {
            case AirportListActivity.DEPARTURE_AIRPORT_SELECTION_RESULT:
                if (resultCode == RESULT_OK) {
                    // newDep is computed before the update because selectedDepartureAirport still
                    // holds the old code. Picking the same airport again keeps the arrival.
                    String selectedAirport = data.getStringExtra("selected_airport");
                    boolean newDep = !selectedAirport.equals(selectedDepartureAirport);
                    updateSelectedDepartureAirport(selectedAirport);
                    if(newDep) {
                        // dep has been changed, so we need to reset arr.
                        resetArrivalAirport();
                    }
                }
                break;
            case AirportListActivity.ARRIVAL_AIRPORT_SELECTION_RESULT:
                if (resultCode == RESULT_OK) {
                    String selectedAirport = data.getStringExtra(
                        "selected_airport");
                    updateSelectedArrivalAirport(selectedAirport);
                }
                break;
            default:
                // Only RESULT_OK is forwarded, so a cancelled calendar leaves its date as it was;
                // codes with no handler are ignored.
                if (resultCode == RESULT_OK) {
                    ModalActivityHandler handler = modals.get(requestCode);
                    if (handler != null) {
                        handler.onActivityResult(resultCode, data);
                    }
                }
                break;
        }
    }

    private void resetArrivalAirport() {
        // Clearing the code also makes submit and the arrival check treat the arrival as unset.
        selectedArrivalAirport = null;
        arrivalAirportText.setText(getString(R.string.avl_no_selection));
    }

    private void updateSelectedArrivalAirport(String selectedAirport) {
        // A null code is skipped, so a missing extra leaves the field as it was.
        if(selectedAirport != null) {
            updateSelectedAirport(Airport.ARRIVAL, selectedAirport);
        }
    }

    private void updateSelectedDepartureAirport(String selectedAirport) {
        if(selectedAirport != null) {
            updateSelectedAirport(Airport.DEPARTURE, selectedAirport);
        }
    }

    /**
     * Selection fields change only once the airport list arrives. An unknown code clears the
     * selection. On error the raw code is shown and becomes the selection.
     */
    private void updateSelectedAirport(final Airport airportType, final String iata) {
        // The callback captures airportType and iata and writes only the field and code that match
        // airportType.
        airportService.getAirports(new AsyncCallbackAdapter<AirportModel>() {
            @Override
            public void onSuccess(AirportModel result) {
                // The name is looked up by code in the returned AirportModel. The field shows that
                // name, while the stored selection is the code.
                AirportInfo airport = result.getAirportForIata(iata);
                // Double check that it is a valid airport
                if(airport != null) {
                    if (Airport.DEPARTURE.equals(airportType)) {
                        departureAirportText.setText(airport.getName());
                        selectedDepartureAirport = iata;
                    } else {
                        arrivalAirportText.setText(airport.getName());
                        selectedArrivalAirport = iata;
                    }
                } else {
                    if (Airport.DEPARTURE.equals(airportType)) {
                        departureAirportText.setText(R.string.avl_no_selection);
                        selectedDepartureAirport = null;
                    } else {
                        arrivalAirportText.setText(R.string.avl_no_selection);
                        selectedArrivalAirport = null;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // handleException runs first. The field then shows the raw code, which also
                // becomes the selection, so a code that was never checked against the list can
                // still pass submit.
                handleException(e);
                if (Airport.DEPARTURE.equals(airportType)) {
                    departureAirportText.setText(iata);
                    selectedDepartureAirport = iata;
                } else {
                    arrivalAirportText.setText(iata);
                    selectedArrivalAirport = iata;
                }
            }
        });
    }
}
