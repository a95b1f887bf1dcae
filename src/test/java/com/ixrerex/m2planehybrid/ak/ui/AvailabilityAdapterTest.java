/*
 * Renders one availability row for a two-flight journey through AvailabilityAdapter under
 * Robolectric, and checks the row's flight summary and its fare text. The flights are built with a
 * fixed carrier code and calendar times.
 */
package com.ixrerex.m2planehybrid.ak.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.model.Flight;
import com.ixrerex.m2planehybrid.core.model.Journey;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityAdapterTest {

    /**
     * Builds a local-time Date on the given day of March 2030 at the whole hour. Calendar.set
     * leaves the millisecond field as getInstance set it, and the minute-level texts checked here
     * do not show it.
     */
    private static Date at(int day, int hour) {
        Calendar time = Calendar.getInstance();
        time.set(2030, Calendar.MARCH, day, hour, 0, 0);
        return time.getTime();
    }

    /**
     * Every flight gets carrier code "EA", so the row shows each number as "EA", a space, then the
     * number.
     */
    private static Flight flight(String from, String to, String number, Date departure, Date arrival) {
        return new Flight.FlightBuilder(from, to).carrierCode("EA").flightNumber(number)
                .departureDate(departure).arrivalDate(arrival).build();
    }

    @Test
    public void aConnectionArrivingNextDayShowsTheDayDifferenceAndAJourneyWithoutFaresIsSoldOut() {
        AvailabilityAdapter adapter = new AvailabilityAdapter(RuntimeEnvironment.getApplication(), R.layout.availability_entry, null);
        adapter.add(new Journey.JourneyBuilder()
                .addFlight(flight("KUL", "BKK", "100", at(1, 22), at(2, 1)))
                .addFlight(flight("BKK", "HKT", "500", at(2, 8), at(2, 23))).build());

        View row = adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
        // The flights are joined with " | ". The times run from the first departure (day 1, 22:00)
        // to the last arrival (day 2, 23:00), and the one-day gap between those dates adds "
        // (+1)".
        assertEquals("EA 100 | EA 500 22:00 - 23:00 (+1)", ((TextView) row.findViewById(R.id.avl_result_flight)).getText().toString());
        // No fare was added to the journey, so the single-fare view reads "Sold out".
        assertEquals("Sold out", ((TextView) row.findViewById(R.id.avl_flight_single_fare)).getText().toString());
    }
}
