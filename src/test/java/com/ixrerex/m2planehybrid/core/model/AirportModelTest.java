package com.ixrerex.m2planehybrid.core.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AirportModelTest {

    private static AirportInfo airport(String iata, String name, String country, String... destinations) {
        return new AirportInfo(iata, name, country, Arrays.asList(destinations));
    }

    private static List<String> names(Iterable<AirportInfo> airports) {
        List<String> names = new ArrayList<String>();
        for (AirportInfo airport : airports) {
            names.add(airport.getName());
        }
        return names;
    }

    @Test
    public void arrivalsAreTheDepartureConnectionsSortedByNameAndUnknownCodesSkipped() {
        AirportModel model = new AirportModel(Arrays.asList(
                airport("KUL", "Kuala Lumpur", "Malaysia", "SIN", "BKK", "XXX"),
                airport("BKK", "Bangkok", "Thailand", "KUL"),
                airport("SIN", "Singapore", "Singapore", "KUL"),
                airport("PEN", "Penang", "Malaysia")));

        assertEquals(Arrays.asList("Bangkok", "Singapore"), names(model.getAirportList(true, "KUL")));
        assertEquals(Arrays.asList("Kuala Lumpur"), names(model.getAirportList(true, "SIN")));
        assertEquals(Arrays.asList("Bangkok", "Kuala Lumpur", "Penang", "Singapore"),
                names(model.getAirportList(true)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownDepartureIsRefused() {
        new AirportModel(new ArrayList<AirportInfo>()).getAirportList(true, "KUL");
    }
}
