/*
 * Shows the details of one stored booking and offers actions built from it. The booking arrives as
 * an intent extra under BOOKING, and the views are injected once the layout is set. Each button
 * builds an Intent for another app: an email draft, or a calendar event that starts 36 hours
 * before departure, or now if that time has already passed. Tapping the details panel opens the
 * booking's itinerary URL in the web view.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.model.Booking;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class StoredBookingActivity extends AirAsiaBaseActivity {

	private static final String TAG = StoredBookingActivity.class.getSimpleName();
	private static final long TWO_HOURS = TimeUnit.MINUTES.toMillis(120);

	public static final String BOOKING = "booking";

	@InjectExtra(BOOKING)
	private Booking booking;

	@InjectView(R.id.stored_booking_details)
	private View bookingDetailsView;

	@InjectView(R.id.booking_header)
	private TextView bookingHeaderText;

	@InjectView(R.id.booking_route)
	private TextView bookingRouteText;

	@InjectView(R.id.booking_status)
	private TextView bookingStatusText;

	@InjectView(R.id.booking_flight_number)
	private TextView bookingFlightNumberText;

	@InjectView(R.id.booking_departure_date)
	private TextView bookingDepartureDateText;

	@InjectView(R.id.booking_guest_name)
	private TextView bookingGuestNameText;

	@InjectView(R.id.booking_phone)
	private TextView bookingPhoneText;

	@InjectView(R.id.booking_email)
	private TextView bookingEmailText;

	@InjectView(R.id.booking_total)
	private TextView bookingTotalText;

	@InjectView(R.id.email_booking)
	private Button emailBookingButton;

	@InjectView(R.id.create_check_in_reminder)
	private Button checkInReminderButton;

	@InjectView(R.id.create_flight_reminder)
	private Button flightReminderButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set. Calling this after
		// setContentView throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stored_booking_entry_details);

		// The injected views are only available after setContentView, so the texts and listeners
		// have to be set up after it.
		initTexts();
		initListeners();
	}

	private void initTexts() {
		// The header shows the label followed by the PNR. The route line passes the departure and
		// arrival airports into the resource's format arguments.
		bookingHeaderText.setText(getString(R.string.stored_bookings_booking_number) + " " + booking.getPnr());
		bookingRouteText.setText(getString(R.string.stored_bookings_route, booking.getDepartureAirport(), booking.getArrivalAirport()));
		bookingStatusText.setText(booking.getBookingStatus());
		bookingFlightNumberText.setText(booking.getDepartureFlightNumber());
		bookingDepartureDateText.setText(DateUtils.getDateString(booking.getDepartureDate(), "yyyy MM dd HH:mm"));
		bookingGuestNameText.setText(booking.getGuestName());
		bookingPhoneText.setText(booking.getMobileNumber());
		bookingEmailText.setText(booking.getEmail());
		bookingTotalText.setText(booking.getTotal());
	}

	private void initListeners() {
		emailBookingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emailBooking();
			}
		});
		checkInReminderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createCheckInReminder();
			}
		});
		flightReminderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createFlightReminder();
			}
		});
		bookingDetailsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openTravelItineraryPage();
			}
		});
	}

	private void emailBooking() {
		Intent intent = getEmailIntent();
		startActivity(intent);
	}

	private Intent getEmailIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The EXTRA_EMAIL array sends the draft to the booking's own email address. The body fills
		// the resource format with route, departure time, PNR, guest name, email and phone, in
		// that order.
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { booking.getEmail() });
		String emailSubject = getString(R.string.stored_bookings_email_subject, booking.getDepartureAirport(), booking.getArrivalAirport());
		intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		String emailBody = getString(R.string.stored_bookings_email_body, booking.getDepartureAirport(), booking.getArrivalAirport(),
				DateUtils.getDateString(booking.getDepartureDate(), "yyyy MM dd HH:mm"), booking.getPnr(), booking.getGuestName(), booking.getEmail(),
				booking.getMobileNumber());
		intent.putExtra(Intent.EXTRA_TEXT, emailBody);
		return intent;
	}

	private void createCheckInReminder() {
		Calendar cal = getReminderDateTime();
		// The check-in and flight reminders use the same start time; only their title text
		// differs.
		String reminder = getString(R.string.stored_bookings_checkin_reminder, DateUtils.getDateString(booking.getDepartureDate(), "yyyy MM dd HH:mm"));
		Intent intent = getReminderIntent(cal, reminder);
		startActivity(intent);
	}

	private void createFlightReminder() {
		Calendar cal = getReminderDateTime();
		String reminder = getString(R.string.stored_bookings_flight_reminder, booking.getDepartureAirport(), booking.getArrivalAirport());
		Intent intent = getReminderIntent(cal, reminder);
		startActivity(intent);
	}

	/**
	 * Returns the later of now and 36 hours before departure. For example, with departure at 20:00
	 * on a Friday, the candidate is 08:00 on Thursday. If it is Wednesday now, that candidate is
	 * returned. If it is already Thursday at noon, the current time is returned, so the event
	 * never starts in the past.
	 */
	private Calendar getReminderDateTime() {
		Calendar reminderTime = Calendar.getInstance();
		Calendar dayAndHalfBeforeDeparture = Calendar.getInstance();
		dayAndHalfBeforeDeparture.setTime(booking.getDepartureDate());
		dayAndHalfBeforeDeparture.add(Calendar.HOUR, -36);
		// A positive compareTo means the candidate comes after the current time.
		if (dayAndHalfBeforeDeparture.compareTo(reminderTime) > 0) {
			reminderTime = dayAndHalfBeforeDeparture;
		}
		return reminderTime;
	}

	private Intent getReminderIntent(Calendar cal, String reminderText) {
		// ACTION_EDIT with the calendar event MIME type opens an event editor with these extras
		// already filled in. The user still has to save the event.
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", cal.getTimeInMillis());
		// Not all-day, so the event keeps its start time. The end is set two hours (7,200,000 ms)
		// after the start.
		intent.putExtra("allDay", false);
		intent.putExtra("endTime", cal.getTimeInMillis() + TWO_HOURS);
		intent.putExtra("title", reminderText);
		return intent;
	}

	private void openTravelItineraryPage() {
		// The itinerary URL is formatted from a string resource with the PNR, first name and last
		// name, then loaded through the inherited web service.
		String travelItineraryPath = getString(R.string.travel_itinerary_url, booking.getPnr(), booking.getFirstName(), booking.getLastName());
		akWebService.loadUrlOnWebView(this, travelItineraryPath);
	}

}
