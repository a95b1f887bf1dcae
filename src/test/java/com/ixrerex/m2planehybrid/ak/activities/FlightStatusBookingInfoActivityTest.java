/*
 * Drives the flight status screen, reached from the fifth home menu item, through its two search
 * modes: flight number and route. The first test checks which status page each mode opens in a
 * WebWrapper. It also checks that an unknown flight shows the server's message. The second test
 * walks the validation order in each mode and checks that the arrival airport depends on the
 * departure. Every test opens a fresh screen with openFromHome. statusPage removes the StandIn
 * server's endpoint so the assertions compare only path and query.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import static com.ixrerex.m2planehybrid.StandIn.dialogMessage;
import static com.ixrerex.m2planehybrid.StandIn.next;
import static com.ixrerex.m2planehybrid.StandIn.pickAirport;
import static com.ixrerex.m2planehybrid.StandIn.text;
import static com.ixrerex.m2planehybrid.StandIn.toastText;
import static com.ixrerex.m2planehybrid.StandIn.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.StandIn;
import com.ixrerex.m2planehybrid.core.model.FlightStatusOptions;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FlightStatusBookingInfoActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Clicks menu child 4, which the home screen test shows is the flight status item, then uses
     * next to get the FlightStatusBookingInfoActivity that the click started.
     */
    private static FlightStatusBookingInfoActivity openFromHome() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.menu)).getChildAt(4).performClick();
        return next(home, FlightStatusBookingInfoActivity.class);
    }

    /**
     * Sets the number before clicking submit. In route mode the field keeps this text, but the
     * route checks below show it is not what gets validated.
     */
    private static void submit(FlightStatusBookingInfoActivity screen, String flightNumber) {
        ((TextView) screen.findViewById(R.id.flight_status_flight_number)).setText(flightNumber);
        screen.findViewById(R.id.flight_status_submit).performClick();
    }

    /**
     * Takes the WebWrapper the screen started and reads the URL its web view last loaded. Removing
     * the endpoint leaves a path and query such as "/web/flightstatus/flight?d=...", which does
     * not depend on the server's address.
     */
    private String statusPage(FlightStatusBookingInfoActivity screen) {
        return shadowOf(webView(next(screen, WebWrapper.class))).getLastLoadedUrl().replace(standIn.server().endpoint(), "");
    }

    @Test
    public void aKnownFlightOrRouteOpensItsStatusPageAndAnUnknownFlightShowsTheServersMessage() {
        FlightStatusBookingInfoActivity screen = openFromHome();
        // The d parameter in each status URL is taken from this list. With the default date, which
        // reads "Today", it is element 1; after choosing dialog item 2 it is element 2.
        List<String> days = ((FlightStatusOptions) screen.getIntent().getSerializableExtra("options")).getDepartureTimeInMillis();
        assertTrue(text(screen, R.id.flight_status_departure_date).startsWith("Today"));
        screen.findViewById(R.id.flight_status_airline_code_row).performClick();
        // The first airline in the picker has code EA, which the screen shows as "Example Air".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Example Air", text(screen, R.id.flight_status_airline_code));

        // "999" passes the format checks, so the request goes out and the server's refusal, which
        // includes the EA code, appears as a toast.
        submit(screen, "999");
        assertEquals("There is no flight EA 999 in the schedule.", toastText());
        submit(screen, "102");
        // startsWith is used because more query parameters follow the trailing "&".
        assertTrue(statusPage(screen).startsWith("/web/flightstatus/flight?d=" + days.get(1) + "&fn=102&al=EA&"));

        screen.findViewById(R.id.flight_status_search_by_route).performClick();
        // Airports are found by typed search text and chosen by name, but the route URL carries
        // their codes, KUL and BKK.
        pickAirport(screen, R.id.flight_status_departure_airport, "kua", "Kuala Lumpur");
        pickAirport(screen, R.id.flight_status_arrival_airport, "bang", "Bangkok");
        screen.findViewById(R.id.flight_status_departure_date_row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        screen.findViewById(R.id.flight_status_submit).performClick();
        assertTrue(statusPage(screen).startsWith("/web/flightstatus/route?d=" + days.get(2) + "&dep=KUL&arr=BKK&"));
    }

    @Test
    public void submitChecksTheFieldsOfItsModeAndTheArrivalFollowsTheDeparture() {
        FlightStatusBookingInfoActivity screen = openFromHome();
        // The checks fire one at a time in this order: empty number, then a number containing
        // letters, then a missing airline.
        submit(screen, "");
        assertEquals(screen.getString(R.string.flight_status_flight_number_mandatory), dialogMessage());
        submit(screen, "EA102");
        assertEquals(screen.getString(R.string.flight_status_flight_number_invalid), dialogMessage());
        submit(screen, "102");
        assertEquals(screen.getString(R.string.flight_status_airline_code_mandatory), dialogMessage());

        screen.findViewById(R.id.flight_status_search_by_route).performClick();
        // After switching to route mode, the same number is ignored and the first complaint is
        // about the departure airport.
        submit(screen, "102");
        assertEquals(screen.getString(R.string.flight_status_select_departure_airport), dialogMessage());
        screen.findViewById(R.id.flight_status_arrival_airport_row).performClick();
        assertEquals(screen.getString(R.string.avl_select_dep_airport_first), dialogMessage());
        // Tapping the arrival row before a departure is chosen shows a dialog and starts no
        // airport list.
        assertNull(shadowOf(screen).getNextStartedActivity());

        pickAirport(screen, R.id.flight_status_departure_airport, "kua", "Kuala Lumpur");
        screen.findViewById(R.id.flight_status_submit).performClick();
        assertEquals(screen.getString(R.string.flight_status_select_arrival_airport), dialogMessage());
        Intent arrivals = pickAirport(screen, R.id.flight_status_arrival_airport, "bang", "Bangkok");
        // The arrival picker is given the chosen departure code so it can offer matching arrivals.
        assertEquals("KUL", arrivals.getStringExtra(AirportListActivity.SELECTED_DEP_AIRPORT_KEY));
        pickAirport(screen, R.id.flight_status_departure_airport, "sing", "Singapore");
        // Changing the departure clears the arrival back to "no selection", so the next submit
        // asks for it again.
        assertEquals(screen.getString(R.string.avl_no_selection), text(screen, R.id.flight_status_arrival_airport));
        screen.findViewById(R.id.flight_status_submit).performClick();
        assertEquals(screen.getString(R.string.flight_status_select_arrival_airport), dialogMessage());
    }
}
