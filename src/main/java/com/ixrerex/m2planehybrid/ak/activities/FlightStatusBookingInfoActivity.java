/*
 * Lets the user look up flight status either by flight number plus airline or by route (departure
 * and arrival airports), in both cases with a departure date picked from options passed in the
 * launching intent. onCreate wires click listeners that open picker dialogs or an airport list
 * activity; that activity's results come back through onActivityResult, and the chosen IATA codes
 * are resolved to names asynchronously by the airport service. The searchByRoute flag and the
 * selected* fields are state shared by the listeners, validation and path building. On submit the
 * input is validated, the page path is computed and stored, and the flight status service is
 * called; on success the stored path is loaded in a web view.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.activities.SearchCriteriaActivity.Airport;
import com.ixrerex.m2planehybrid.core.model.AirportInfo;
import com.ixrerex.m2planehybrid.core.model.AirportModel;
import com.ixrerex.m2planehybrid.core.model.FlightStatusOptions;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackAdapter;
import com.ixrerex.m2planehybrid.core.service.AirportService;
import com.ixrerex.m2planehybrid.core.service.FlightStatusService;
import com.ixrerex.m2planehybrid.core.ui.ModalActivityHandler;
import com.ixrerex.m2planehybrid.core.utils.StringUtils;
import com.ixrerex.m2planehybrid.core.utils.Validation;
import com.ixrerex.m2planehybrid.core.widget.Switch;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class FlightStatusBookingInfoActivity extends AirAsiaBaseActivity {

	/**
	 * Filled from the launching intent's extra under FLIGHT_STATUS_OPTIONS. Its airline name and
	 * code lists, and its departure text and millis lists, are read by index in pairs, so each
	 * pair must line up entry for entry.
	 */
	@InjectExtra(FLIGHT_STATUS_OPTIONS)
	private FlightStatusOptions flightStatusOptions;

	/**
	 * These two switches behave as a pair; setSearchFieldsVisible checks one and unchecks the
	 * other.
	 */
	@InjectView(R.id.flight_status_search_by_flight_number)
	private Switch searchByFlightNumberToggleButton;
	@InjectView(R.id.flight_status_search_by_route)
	private Switch searchByRouteToggleButton;

	@InjectView(R.id.flight_status_flight_number_row)
	private View flightNumberRow;
	@InjectView(R.id.flight_status_flight_number)
	private TextView flightNumberText;
	@InjectView(R.id.flight_status_flight_number_separator_row)
	private View flightNumberSeparatorRow;

	@InjectView(R.id.flight_status_departure_airport_row)
	private View departureAirportRow;
	@InjectView(R.id.flight_status_departure_airport)
	private TextView departureAirportText;
	@InjectView(R.id.flight_status_airport_separator_row)
	private View airportSeparatorRow;
	@InjectView(R.id.flight_status_arrival_airport_row)
	private View arrivalAirportRow;
	@InjectView(R.id.flight_status_arrival_airport)
	private TextView arrivalAirportText;

	@InjectView(R.id.flight_status_airline_code_row)
	private View airlineCodeRow;
	@InjectView(R.id.flight_status_airline_code)
	private TextView airlineCodeText;

	@InjectView(R.id.flight_status_departure_date_row)
	private View departureDateRow;
	@InjectView(R.id.flight_status_departure_date)
	private TextView departureDateText;

	@InjectView(R.id.flight_status_submit)
	private Button submitButton;

	@InjectResource(R.string.error_title)
	private String errorTitle;

	@Inject
	private AirportService airportService;

	@Inject
	private FlightStatusService flightStatusService;

	/**
	 * Changed only by setSearchFieldsVisible, so it follows whichever switch was last clicked.
	 * Submit and getFlightStatusSearchPath branch on it.
	 */
	private boolean searchByRoute;
	/**
	 * IATA code, or null for no selection. The arrival row click and route validation both test
	 * for null.
	 */
	private String selectedDepartureAirport;
	private String selectedArrivalAirport;
	private String selectedAirlineCode;
	/**
	 * An entry of getDepartureTimeInMillis, passed as the date to both service calls and to the
	 * page path.
	 */
	private String selectedDepartureDate;
	/** The flight status page for the search that submit last sent. */
	private String flightStatusSearchPath;

	public static final String FLIGHT_STATUS_OPTIONS = "options";

	/**
	 * onActivityResult looks up a handler here by request code for any code other than the two
	 * airport selection codes.
	 */
	private final Map<Integer, ModalActivityHandler> modals = new HashMap<Integer, ModalActivityHandler>();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_status);

		// Both steps use the injected views, which exist only once setContentView has run.
		initListeners();
		initFields();
	}

	private void initListeners() {
		airlineCodeRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				hideSoftKeyboard();
				displayAirlineCodeSelectionDialog();
			}
		});

		departureAirportRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				hideSoftKeyboard();
				showAirportListActivity(false);
			}
		});

		arrivalAirportRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				hideSoftKeyboard();
				// The arrival list is opened with the departure code as an extra, so a departure
				// must be chosen first.
				if (selectedDepartureAirport == null) {
					dialogFactory.createSimpleAlertDialogue(
							FlightStatusBookingInfoActivity.this, errorTitle,
							getString(R.string.avl_select_dep_airport_first))
							.show();
				} else {
					showAirportListActivity(true);
				}
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {

				if (searchByRoute) {
					if (validSearchByRouteInput()) {
						// The path is fixed before the asynchronous call, so the success callback
						// loads the page for the inputs that were actually sent, even if fields
						// change while the call runs.
						flightStatusSearchPath = getFlightStatusSearchPath();
						flightStatusService.retrieveFlightStatusByRoute(
								selectedDepartureDate, selectedDepartureAirport, selectedArrivalAirport,
								onRetrieveFlightStatus);
					}
				} else {
					// Read from the text field at submit time; getFlightStatusSearchPath reads the
					// same field again right after validation.
					String flightNumber = flightNumberText.getText().toString();
					if (validSearchByFlightInput(flightNumber)) {
						flightStatusSearchPath = getFlightStatusSearchPath();
						flightStatusService.retrieveFlightStatusByFlight(selectedDepartureDate,
								flightNumber, selectedAirlineCode, onRetrieveFlightStatus);
					}
				}
			}
		});

		departureDateRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				hideSoftKeyboard();
				displayDepartureDateSelectionDialog();
			}
		});

		initSearchFilterListener();
	}

	private void initSearchFilterListener() {

		searchByFlightNumberToggleButton
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						hideSoftKeyboard();
						setSearchFieldsVisible(false);
					}
				});

		searchByRouteToggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				setSearchFieldsVisible(true);
			}
		});
	}

	private void initFields() {

		// The screen starts in flight-number mode.
		setSearchFieldsVisible(false);
		// Defaults to the entry at index 1 of both date lists, so the options must hold at least
		// two dates. Text and millis come from the same index to keep the label and value matched.
		selectedDepartureDate = flightStatusOptions.getDepartureTimeInMillis()
				.get(1);
		departureDateText.setText(flightStatusOptions.getDepartureTimeTexts()
				.get(1));
	}

	private void setSearchFieldsVisible(boolean searchByRoute) {

		this.searchByRoute = searchByRoute;

		if (searchByRoute) {

			// Both switches are set explicitly, so exactly one ends up checked whichever was
			// clicked.
			searchByFlightNumberToggleButton.setChecked(false);
			searchByRouteToggleButton.setChecked(true);

			// Route mode shows the airport rows and hides the flight number and airline rows. The
			// departure date row is never hidden, since both searches need a date.
			departureAirportRow.setVisibility(View.VISIBLE);
			airportSeparatorRow.setVisibility(View.VISIBLE);
			arrivalAirportRow.setVisibility(View.VISIBLE);
			flightNumberRow.setVisibility(View.GONE);
			flightNumberSeparatorRow.setVisibility(View.GONE);
			airlineCodeRow.setVisibility(View.GONE);
		} else {
			searchByFlightNumberToggleButton.setChecked(true);
			searchByRouteToggleButton.setChecked(false);

			departureAirportRow.setVisibility(View.GONE);
			airportSeparatorRow.setVisibility(View.GONE);
			arrivalAirportRow.setVisibility(View.GONE);
			flightNumberRow.setVisibility(View.VISIBLE);
			flightNumberSeparatorRow.setVisibility(View.VISIBLE);
			airlineCodeRow.setVisibility(View.VISIBLE);
		}
	}

	private boolean validSearchByRouteInput() {

		// Checks run in order and only the first failure is shown. With neither airport chosen,
		// the user sees only the departure message.
		boolean valid = true;

		if (selectedDepartureAirport == null) {
			valid = false;
			dialogFactory.createSimpleAlertDialogue(
					FlightStatusBookingInfoActivity.this, errorTitle,
					getString(R.string.flight_status_select_departure_airport))
					.show();
		} else if (selectedArrivalAirport == null) {
			valid = false;
			dialogFactory.createSimpleAlertDialogue(
					FlightStatusBookingInfoActivity.this, errorTitle,
					getString(R.string.flight_status_select_arrival_airport))
					.show();
		} else if (selectedDepartureDate == null) {
			valid = false;
			dialogFactory.createSimpleAlertDialogue(
					FlightStatusBookingInfoActivity.this, errorTitle,
					getString(R.string.flight_status_departure_date_mandatory))
					.show();
		}
		
		return valid;
	}

	private boolean validSearchByFlightInput(String flightNumber) {

		boolean valid = true;

		// The blank check runs before the format check, so an empty field gets the mandatory
		// message rather than the invalid one.
		if (!StringUtils.hasText(flightNumber)) {
			valid = false;
			dialogFactory.createSimpleAlertDialogue(
					FlightStatusBookingInfoActivity.this, errorTitle,
					getString(R.string.flight_status_flight_number_mandatory))
					.show();
		} else if (!Validation.isFlightNumber(flightNumber)) {
			valid = false;
			dialogFactory.createSimpleAlertDialogue(
					FlightStatusBookingInfoActivity.this, errorTitle,
					getString(R.string.flight_status_flight_number_invalid))
					.show();
		} else if (selectedAirlineCode == null) {
			valid = false;
			dialogFactory.createSimpleAlertDialogue(
					FlightStatusBookingInfoActivity.this, errorTitle,
					getString(R.string.flight_status_airline_code_mandatory))
					.show();
		} else if (selectedDepartureDate == null) {
			valid = false;
			dialogFactory.createSimpleAlertDialogue(
					FlightStatusBookingInfoActivity.this, errorTitle,
					getString(R.string.flight_status_departure_date_mandatory))
					.show();
		}

		return valid;
	}

	private void showAirportListActivity(final Boolean isArrival) {
		Intent airports = new Intent(FlightStatusBookingInfoActivity.this,
				AirportListActivity.class);
		// Only the arrival list receives the current departure code.
		if (isArrival) {
			airports.putExtra("departure_airport",
					selectedDepartureAirport);
		}
		// The request code tells onActivityResult which field the returned airport belongs to.
		startActivityForResult(airports, isArrival ? AirportListActivity.ARRIVAL_AIRPORT_SELECTION_RESULT
				: AirportListActivity.DEPARTURE_AIRPORT_SELECTION_RESULT);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case AirportListActivity.DEPARTURE_AIRPORT_SELECTION_RESULT:
			// A cancelled pick leaves the current selection as it is.
			if (resultCode == Activity.RESULT_OK) {
				final String selectedAirport = data
						.getStringExtra("selected_airport");
				// Compared before updating. Picking the current departure again (KUL to KUL) keeps
				// the arrival, while picking a different one (KUL to PEN) clears it, because the
				// arrival was chosen against the old departure.
				boolean isDepartureChanged = !selectedAirport
						.equals(selectedDepartureAirport);
				updateSelectedDepartureAirport(selectedAirport);
				if (isDepartureChanged) {
					resetArrivalAirport();
				}
			}
			break;
		case AirportListActivity.ARRIVAL_AIRPORT_SELECTION_RESULT:
			if (resultCode == Activity.RESULT_OK) {
				final String selectedAirport = data
						.getStringExtra("selected_airport");
				updateSelectedArrivalAirport(selectedAirport);
			}
			break;
		default:
			// Other request codes are passed to a registered modal handler, and only on RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
				final ModalActivityHandler handler = modals.get(requestCode);
				if (handler != null) {
					handler.onActivityResult(resultCode, data);
				}
			}
		}
	}

	private void updateSelectedDepartureAirport(final String selectedAirport) {
		if (selectedAirport != null) {
			updateSelectedAirport(Airport.DEPARTURE, selectedAirport);
		}
	}

	private void resetArrivalAirport() {
		this.selectedArrivalAirport = null;
		// Shows the same no-selection text that a failed airport lookup shows.
		arrivalAirportText.setText(getString(R.string.avl_no_selection));
	}

	private void updateSelectedArrivalAirport(final String selectedAirport) {
		if (selectedAirport != null) {
			updateSelectedAirport(Airport.ARRIVAL, selectedAirport);
		}
	}

	/**
	 * Looks the code up asynchronously. The selected field is set when the code is found, cleared
	 * to null when it is not, and set to the code shown when the lookup fails.
	 */
	private void updateSelectedAirport(final Airport airportType,
			final String iata) {
		// The selected field changes only when this callback runs, so a submit made before the
		// lookup finishes still sees the earlier value.
		airportService.getAirports(new AsyncCallbackAdapter<AirportModel>() {

			@Override
			public void onSuccess(final AirportModel result) {
				// A code missing from the loaded model clears the selection, so validation then
				// reports the field as unselected.
				final AirportInfo airport = result.getAirportForIata(iata);
				if (airport != null) {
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
			public void onError(final Throwable e) {
				// On a failed lookup the raw code becomes both the label and the selection, so the
				// search can still go ahead.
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

	/**
	 * Reads the current fields when submit is pressed, so the page shows what the search sent.
	 */
	private String getFlightStatusSearchPath() {

		String flightStatusSearchPath = null;

		if (searchByRoute) {
			// The format arguments are date, departure and arrival for route search, and date,
			// flight number and airline code for flight search, matching the service call
			// arguments.
			flightStatusSearchPath = getString(
					R.string.flight_status_search_by_route_page_url,
					selectedDepartureDate, selectedDepartureAirport,
					selectedArrivalAirport);
		} else {
			String flightNumber = flightNumberText.getText().toString();
			flightStatusSearchPath = getString(
					R.string.flight_status_search_by_flight_page_url,
					selectedDepartureDate, flightNumber, selectedAirlineCode);
		}

		return flightStatusSearchPath;
	}

	private void displayAirlineCodeSelectionDialog() {

		// Dialog position which indexes both the names and the codes lists, so the stored code
		// matches the name shown.
		CharSequence[] items = new CharSequence[flightStatusOptions
				.getAirlineNames().size()];
		flightStatusOptions.getAirlineNames().toArray(items);

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(
						getString(R.string.flight_status_airline_code_no_selection))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						selectedAirlineCode = flightStatusOptions
								.getAirlineCodes().get(which);
						airlineCodeText.setText(flightStatusOptions
								.getAirlineNames().get(which));
					};
				});

		builder.show();
	}

	private void displayDepartureDateSelectionDialog() {
		CharSequence[] items = new CharSequence[flightStatusOptions
				.getDepartureTimeTexts().size()];
		flightStatusOptions.getDepartureTimeTexts().toArray(items);

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.flight_status_airline_code_no_selection))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						// Stores the millis string and label from the same index, like initFields
						// does.
						selectedDepartureDate = flightStatusOptions
								.getDepartureTimeInMillis().get(which);
						departureDateText.setText(flightStatusOptions
								.getDepartureTimeTexts().get(which));
					};
				});

		builder.show();
	}

	private void hideSoftKeyboard() {

		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view's window token works here, because the keyboard is hidden for the whole window
		// and not just for this field.
		mgr.hideSoftInputFromWindow(flightNumberText.getWindowToken(), 0);
	}

	/**
	 * One callback serves both search types. The Boolean result is not read; on success the web
	 * view loads the path stored at submit.
	 */
	private AsyncCallback<Boolean> onRetrieveFlightStatus = new AsyncCallbackAdapter<Boolean>() {
		@Override
		public void onSuccess(final Boolean result) {

			akWebService.loadUrlOnWebView(FlightStatusBookingInfoActivity.this,
					flightStatusSearchPath);
		}

		@Override
		public void onError(final Throwable e) {
			// The error is shown through the base class handler and also logged as a warning.
			handleException(e);
			Ln.w(e);
		}
	};
}
