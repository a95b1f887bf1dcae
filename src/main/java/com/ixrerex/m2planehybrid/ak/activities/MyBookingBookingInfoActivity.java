/*
 * Lets the user look up an existing booking by departure airport, departure date, booking number
 * and email, then opens the matching booking page in a web view. onCreate sets up the sign-in link
 * text, the date bounds, the default field values and the click listeners, in that order. The
 * airport comes back from a separate list screen as an IATA code, which is resolved to a name
 * through AirportService. The date comes from a calendar screen launched through a
 * ModalActivityHandler, whose request code routes its result back through onActivityResult.
 * Continue validates the inputs, asks MyBookingsService whether the booking exists, and loads the
 * stored page path when that call succeeds.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.app.Activity;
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
import com.ixrerex.m2planehybrid.ak.activities.SearchCriteriaActivity.Airport;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.core.common.Configuration;
import com.ixrerex.m2planehybrid.core.model.AirportInfo;
import com.ixrerex.m2planehybrid.core.model.AirportModel;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackAdapter;
import com.ixrerex.m2planehybrid.core.service.AirportService;
import com.ixrerex.m2planehybrid.core.service.MyBookingsService;
import com.ixrerex.m2planehybrid.core.ui.InternalUrlSpan;
import com.ixrerex.m2planehybrid.core.ui.ModalActivityHandler;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;
import com.ixrerex.m2planehybrid.core.utils.StringUtils;
import com.ixrerex.m2planehybrid.core.utils.Validation;
import com.ixrerex.m2planehybrid.core.widget.CalendarActivity;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class MyBookingBookingInfoActivity extends AirAsiaBaseActivity {

    @InjectView(R.id.my_booking_booking_info_instructions) private TextView myBookingInfoInstructions;

    @InjectView(R.id.my_booking_booking_info_details) private View instructionsView;
    @InjectView(R.id.my_booking_departure_airport_row) private View departureAirportRow;
    @InjectView(R.id.my_booking_departure_airport) private TextView departureAirportText;
    @InjectView(R.id.my_booking_departure_date_row) private View departureDateRow;
    @InjectView(R.id.my_booking_departure_date) private TextView departureDateText;
    @InjectView(R.id.my_booking_booking_number) private TextView pnrText;
    @InjectView(R.id.my_booking_email) private TextView emailText;
    @InjectView(R.id.continue_button) private Button continueButton;

    @InjectResource(R.string.my_booking_booking_info_instructions) private String instructionsText;
    @InjectResource(R.string.error_title) private String errorTitle;
    @InjectResource(R.string.my_booking_booking_info_instructions_sign_in_link) private String signinLink;

    /**
     * IATA code of the chosen departure airport; it stays null until a code is chosen and
     * resolved, and while null Continue stops at hasValidAirport.
     */
    private String selectedDepartureAirport;
    /**
     * Starts as now plus 12 hours and is replaced by whatever the calendar screen returns.
     */
    private Date selectedDepartureDate;
    /** The booking page for the details that the last Continue sent. */
    private String myBookingsSearchPath;
    private int maxDaysAheadOfSearch;
    private Calendar maxDepartureDate;
    private Calendar minDepartureDate;
    private Calendar today;

    /**
     * Next request code that registerModal hands out; the calendar, registered first, gets 3 and
     * any later modal would get 4, 5 and so on.
     */
    private int modalActivityId = 3;
	/**
	 * Maps each modal's request code to its handler so onActivityResult can route a result back to
	 * the right one.
	 */
	private final Map<Integer, ModalActivityHandler> modals = new HashMap<Integer, ModalActivityHandler>();

    @Inject private AirportService airportService;
    @Inject private MyBookingsService myBookingsService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_booking_booking_info);
        initText();
        // initDateBounds must run before initFields, because initDateFields clones today to build
        // the default date.
        initDateBounds();
        initFields();
        initListeners();
    }

    private void initText() {
        // A signed-in user gets no instructions panel and has the email field filled from the
        // stored configuration in initFields.
        if (MainApplication.isUserLoggedIn()) {
            instructionsView.setVisibility(View.GONE);
        }
        SpannableString instructions = new SpannableString(instructionsText);
        // The span covers the first place where the sign-in link text appears inside the
        // instruction text, and runs for the length of that text.
        int startIndex = instructions.toString().indexOf(signinLink);
        instructions.setSpan(new InternalUrlSpan(new OnClickListener() {
            @Override public void onClick(View v) {
                goToLoginScreen();
            }
        }), startIndex, startIndex + signinLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        myBookingInfoInstructions.setText(instructions);
        // Without LinkMovementMethod the TextView would not pass touches to the span, so the link
        // could not be clicked.
        myBookingInfoInstructions.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * CLEAR_TOP brings an existing home screen forward and closes the screens above it, this one
     * included; the "login" extra set to true is passed along to that screen.
     */
    private void goToLoginScreen() {
        Intent intent = new Intent(this, HomeScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("login", true);
        startActivity(intent);
    }

    private void initDateBounds() {
        // The search window runs from now up to now plus the configured number of days; with 30
        // the calendar's latest day is 30 days from now.
        maxDaysAheadOfSearch = MainApplication.versionInformation.getMaximumDaysAheadToSearch();
        
        today = Calendar.getInstance();
        
        // Separate clones keep the bounds independent, so adding days to the maximum leaves today
        // and the minimum unchanged.
        minDepartureDate = (Calendar) today.clone();
        
        maxDepartureDate = (Calendar) today.clone();
        maxDepartureDate.add(Calendar.DATE, maxDaysAheadOfSearch);
    }

    private void initFields() {
        if (MainApplication.isUserLoggedIn()) {
            emailText.setText(Configuration.get().getEmail());
        }
        initDateFields();
    }

    private void initDateFields() {
        Date initialDate = getInitialDate(null);
        String displayDate = DateUtils.getDisplayDateWithDayOfWeek(initialDate);
        departureDateText.setText(displayDate);
        selectedDepartureDate = initialDate;
    }

    /**
     * With null the default is now plus 12 hours, so at 15:00 the field opens on the next day;
     * otherwise the short date string is parsed into a Calendar.
     */
    private Date getInitialDate(String shortDate) {
        Date time = null;

        if (shortDate == null) {
            Calendar cal = (Calendar) today.clone();
            cal.add(Calendar.HOUR, 12);
            time = cal.getTime();
        }
        else {
            time = DateUtils.parseShortDateToCalendar(shortDate).getTime();
        }

        return time;
    }

    private void initListeners() {
        departureAirportRow.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                showAirportListActivity();
            }
        });
        continueButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // The checks run in the order airport, booking number, date, email, and the first
                // one that fails shows its own dialog and stops the rest.
                String pnr = pnrText.getText().toString();
                String email = emailText.getText().toString();

                if (hasValidInput(pnr, email)) {
                    // The date is sent as two-digit day, month and year with no separators.
                    String depDate = DateUtils.getDateString(selectedDepartureDate,
                            "ddMMyy");
                    // The path is built and stored before the async check, so the page that opens
                    // uses exactly the values that were validated here.
                    myBookingsSearchPath = getString(R.string.my_bookings_search_page_url,
                            URLEncoder.encode(email), pnr, depDate, selectedDepartureAirport);

                    myBookingsService.hasMatchingBooking(email, pnr,
                            selectedDepartureAirport, depDate, onHasMatchingBooking);
                }
            }
        });

        initDepartureDateCalendar();
    }

    private void initDepartureDateCalendar() {
        // The handler is built once; each tap on the date row reuses it, and prepareIntent reads
        // the current selection at that moment.
        final ModalActivityHandler modal = registerModal(CustomCalendarActivity.class,
				createDepartureCalendarActivityCallback());

		departureDateRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A disabled date row ignores taps.
				if (v.isEnabled()) {
					modal.show();
				}
			}
		});
	}

	public ModalActivityHandler registerModal(Class<? extends Activity> targetActivity,
			ModalActivityHandler.Callback callback) {
		// The post-increment hands out the current code and moves the counter on, so no two
		// handlers share a request code.
		int id = modalActivityId++;
		ModalActivityHandler handler = new ModalActivityHandler(this, targetActivity, id, callback);
		modals.put(id, handler);
		return handler;
	}

	private ModalActivityHandler.Callback createDepartureCalendarActivityCallback() {
		return new ModalActivityHandler.Callback() {
			@Override
			public void prepareIntent(Intent intent) {
				// Cloning today gives a Calendar with the same zone and locale; only its time is
				// then replaced by the chosen date.
				Calendar selectedDate = (Calendar) today.clone();
				selectedDate.setTime(selectedDepartureDate);

				CalendarActivity.CalendarData data = new CalendarActivity.CalendarData();
				data.setMinDate(minDepartureDate);
				data.setMaxDate(maxDepartureDate);
				// The calendar accepts one date, and the current choice is passed in as its
				// preselected day.
				data.setMaxSelected(1);
				data.setSelected(new Calendar[]{selectedDate}); // selected date
				intent.putExtra("input", data);
			}

			@Override
			public void onResult(Intent data) {
				// The screen returns its picks as a serialized array under "selected"; a null
				// intent or an empty array leaves the current date untouched.
				Object[] selectedDates = data == null ? null : (Object[]) data.getSerializableExtra("selected");
				if (selectedDates != null && selectedDates.length > 0) {
					Calendar cal = (Calendar) selectedDates[0];

					selectedDepartureDate = cal.getTime();
					departureDateText.setText(DateUtils.getDisplayDateWithDayOfWeek(cal.getTime()));
				}
			}
		};
	}

    /**
     * Service callback for Continue; on success it opens the path stored by that click, and on
     * error it reports the failure and logs it.
     */
    private AsyncCallback<Boolean> onHasMatchingBooking = new AsyncCallbackAdapter<Boolean>() {

        @Override
        public void onSuccess(Boolean result) {
            // The page opens with the details that were checked and sent, whatever was edited since.
            akWebService.loadUrlOnWebView(MyBookingBookingInfoActivity.this, myBookingsSearchPath);
        }

        @Override
        public void onError(Throwable e) {
            handleException(e);
            Ln.w(e);
        }
    };

    private boolean hasValidInput(String pnr, String email) {
        return hasValidAirport() && hasValidPnr(pnr) && hasValidDepartureDate() && hasValidEmail(email);
    }

    private boolean hasValidAirport() {
        if (selectedDepartureAirport == null) {
            dialogFactory.createSimpleAlertDialogue(this, errorTitle,
                    getString(R.string.my_booking_booking_info_select_departure_airport)).show();
            return false;
        }
        return true;
    }

    private boolean hasValidPnr(String pnr) {
        // isValidPnr is checked before the emptiness test, and each failure shows a dialog with
        // its own message.
        if (!Validation.isValidPnr(pnr)) {
            dialogFactory.createSimpleAlertDialogue(this, errorTitle,
                    getString(R.string.my_booking_booking_info_booking_no_invalid)).show();
            return false;
        }
        else if (!StringUtils.hasText(pnr)) {
            dialogFactory.createSimpleAlertDialogue(this, errorTitle,
                    getString(R.string.my_booking_booking_info_booking_no_mandatory)).show();
            return false;
        }
        return true;
    }

    private boolean hasValidDepartureDate() {
        if (selectedDepartureDate == null) {
            dialogFactory.createSimpleAlertDialogue(this, errorTitle,
                    getString(R.string.my_booking_booking_info_departure_date_mandatory)).show();
            return false;
        }
        return true;
    }

    private boolean hasValidEmail(String email) {
        // Same pattern as the booking number check: format first, then emptiness, each with its
        // own dialog.
        if (!Validation.isValidEmail(email)) {
            dialogFactory.createSimpleAlertDialogue(this, errorTitle,
                    getString(R.string.my_booking_booking_info_email_invalid)).show();
            return false;
        }
        else if (!StringUtils.hasText(email)) {
            dialogFactory.createSimpleAlertDialogue(this, errorTitle,
                    getString(R.string.my_booking_booking_info_email_mandatory)).show();
            return false;
        }
        return true;
    }

    private void showAirportListActivity() {
        Intent airports = new Intent(this, AirportListActivity.class);
        // The request code is the airport list's own constant, which onActivityResult matches to
        // read the chosen airport.
        startActivityForResult(airports, AirportListActivity.DEPARTURE_AIRPORT_SELECTION_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // DEPARTURE_AIRPORT_SELECTION_RESULT is the airport list. Any other code is passed to its
        // registered modal, but only when the result is RESULT_OK.
        switch (requestCode) {
            case AirportListActivity.DEPARTURE_AIRPORT_SELECTION_RESULT:
                if (resultCode == RESULT_OK) {
                    // The list screen returns the chosen IATA code under "selected_airport"; a
                    // missing value is ignored in updateSelectedDepartureAirport.
                    String selectedAirport = data.getStringExtra("selected_airport");
                    updateSelectedDepartureAirport(selectedAirport);
                }
                break;
            default:
                if (resultCode == RESULT_OK) {
        			ModalActivityHandler handler = modals.get(requestCode);
        			if (handler != null) {
        				// The modal handler gets the result code and intent; for the calendar this
        				// ends in onResult above.
        				handler.onActivityResult(resultCode, data);
        			}
    			}
        }
    }

    private void updateSelectedDepartureAirport(String selectedAirport) {
        if (selectedAirport != null) {
            updateSelectedAirport(SearchCriteriaActivity.Airport.DEPARTURE, selectedAirport);
        }
    }

    private void updateSelectedAirport(final Airport airportType, final String iata) {
        // The airport list is fetched asynchronously, so the label and selection change only when
        // the callback runs, not when this method returns.
        airportService.getAirports(new AsyncCallbackAdapter<AirportModel>() {

            @Override
            public void onSuccess(AirportModel result) {
                AirportInfo airport = result.getAirportForIata(iata);

                if (airport != null) {
                    if (Airport.DEPARTURE.equals(airportType)) {
                        departureAirportText.setText(airport.getName());
                        selectedDepartureAirport = iata;
                    }
                }
                else {
                    // A code with no matching airport resets the label to no selection and clears
                    // the code, so Continue will ask for an airport again.
                    if (Airport.DEPARTURE.equals(airportType)) {
                        departureAirportText.setText(R.string.avl_no_selection);
                        selectedDepartureAirport = null;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                handleException(e);

                // On failure the raw code is shown and becomes the selection, so the search uses
                // the airport on screen.
                if (Airport.DEPARTURE.equals(airportType)) {
                    departureAirportText.setText(iata);
                    selectedDepartureAirport = iata;
                }
            }
        });
    }
}
