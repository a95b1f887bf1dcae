/*
 * Builds an AirportModel from three airports and checks the arrival list it gives for one
 * departure. The data includes a destination code the model has no airport for, and the test also
 * asks for a departure the model does not hold.
 */
package com.ixrerex.m2planehybrid.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The name sort and the connection filter itself are checked from the stand-in by AirportListActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class AirportModelTest {

    /**
     * Every test airport gets the country "Country"; the trailing codes are its direct
     * destinations.
     */
    private static AirportInfo airport(String iata, String name, String... destinations) {
        return new AirportInfo(iata, name, "Country", Arrays.asList(destinations));
    }

    @Test
    public void arrivalsSkipConnectionsTheModelDoesNotKnowAndAnUnknownDepartureIsRefused() {
        final AirportModel model = new AirportModel(Arrays.asList(
                airport("KUL", "Kuala Lumpur", "SIN", "XXX", "BKK"),
                airport("BKK", "Bangkok", "KUL"),
                airport("SIN", "Singapore", "KUL")));

        List<String> names = new ArrayList<String>();
        for (AirportInfo airport : model.getAirportList(true, "KUL")) {
            names.add(airport.getName());
        }
        // KUL lists SIN, XXX and BKK. XXX has no airport in the model and is dropped, and Bangkok
        // comes before Singapore although SIN is listed first.
        assertEquals(Arrays.asList("Bangkok", "Singapore"), names);
        // PEN is not one of the model's airports.
        assertThrows(IllegalArgumentException.class, () -> model.getAirportList(true, "PEN"));
    }
}
