/*
 * Builds FlightStatusOptions from two lists in the response, airline codes and departure dates.
 * Each helper walks one container element and fills a pair of parallel lists, one from an
 * attribute and one from the element text, so entry i of both lists describes the same item. The
 * four lists are then handed to the builder as they are.
 */
package com.ixrerex.m2planehybrid.ak.xml;

import com.google.inject.internal.Lists;
import com.ixrerex.m2planehybrid.core.exceptions.ParserException;
import com.ixrerex.m2planehybrid.core.model.FlightStatusOptions;
import com.ixrerex.m2planehybrid.core.xml.BaseDomParser;

import java.util.List;

import org.w3c.dom.Node;

public class FlightStatusOptionsParser extends BaseDomParser<FlightStatusOptions> {

    private static final String CODE = "code";
    private static final String AIRLINES = "airlineCodes";
    private static final String AIRLINE = "airline";
    private static final String VALUE = "value";
    private static final String DEPARTURE_DATES = "departureDates";
    private static final String DEPARTURE_DATE = "departureDate";

    @Override
    public FlightStatusOptions handleDocument(Node response) throws ParserException {

        List<String> airlineCodes = Lists.newArrayList();
        List<String> airlineNames = Lists.newArrayList();

        // The lists are filled in place by the helper, in the order the airline elements appear in
        // the response.
        mapAirlineCodes(response, airlineCodes, airlineNames);

        List<String> departureDatesInMillis = Lists.newArrayList();
        List<String> departureDateTexts = Lists.newArrayList();

        mapDepartureDates(response, departureDatesInMillis, departureDateTexts);

        return new FlightStatusOptions.Builder()
                .withAirlineCodes(airlineCodes)
                .withAirlineNames(airlineNames)
                .withDepartureTimeInMillis(departureDatesInMillis)
                .withDepartureTimeTexts(departureDateTexts)
                .build();
    }

    /**
     * For each departure date, the value attribute goes to the millis list and the element text
     * goes to the display list, so the two lists stay the same length and in step.
     */
    private void mapDepartureDates(Node response, List<String> departureDatesInMillis, List<String> departureDateTexts) {
        Node departureDates = getNode(DEPARTURE_DATES, response);
        // The bound is the container's raw child-node count, and each child index is looked up as
        // a departureDate element.
        int count = departureDates.getChildNodes().getLength();
        for (int i = 0; i < count; i++) {
            Node departureDate = getNode(DEPARTURE_DATE, departureDates, i);

            String departureDateInMillis = getAttribute(VALUE, departureDate);
            departureDatesInMillis.add(departureDateInMillis);

            String departureDateText = getNodeValue(departureDate);
            departureDateTexts.add(departureDateText);
        }
    }

    /**
     * Same pattern as mapDepartureDates: the code attribute feeds airlineCodes and the element
     * text feeds airlineNames at the same index.
     */
    private void mapAirlineCodes(Node response, List<String> airlineCodes, List<String> airlineNames) {
        Node airlines = getNode(AIRLINES, response);
        int count = airlines.getChildNodes().getLength();
        for (int i = 0; i < count; i++) {
            Node airline = getNode(AIRLINE, airlines, i);

            String code = getAttribute(CODE, airline);
            airlineCodes.add(code);

            String name = getNodeValue(airline);
            airlineNames.add(name);
        }
    }

}
