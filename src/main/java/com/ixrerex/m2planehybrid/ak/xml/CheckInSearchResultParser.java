/*
 * Turns a check-in search response into a CheckInSearchResult. handleDocument reads the booking's
 * pnr attribute from the options element, then builds a Flight list and a Passenger list for each
 * option and wraps them in a CheckInFlightOption. Within an option the flight elements are read
 * first, and the passenger count is derived from the children left over, so an option's child
 * count must equal its flights plus its passengers. Departure and arrival times go through
 * getDate, which turns an unparsable time into null instead of failing the whole parse. The
 * hasPassengerToCheckIn flag is read last, from the response itself.
 */
package com.ixrerex.m2planehybrid.ak.xml;

import com.google.inject.internal.Lists;
import com.ixrerex.m2planehybrid.core.exceptions.ParserException;
import com.ixrerex.m2planehybrid.core.model.CheckInFlightOption;
import com.ixrerex.m2planehybrid.core.model.CheckInSearchResult;
import com.ixrerex.m2planehybrid.core.model.Flight;
import com.ixrerex.m2planehybrid.core.model.Passenger;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;
import com.ixrerex.m2planehybrid.core.xml.BaseDomParser;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Node;

import roboguice.util.Ln;

public class CheckInSearchResultParser extends BaseDomParser<CheckInSearchResult> {

    @Override
    public CheckInSearchResult handleDocument(Node response) throws ParserException {

        List<CheckInFlightOption> options = Lists.newArrayList();
        Node optionsNode = getNode(Item.OPTIONS, response);

        final String pnr = getAttribute(Attribute.PNR, optionsNode);

        // The loop bound is the raw child-node count of options, so every child index is looked up
        // through getNode as an option element.
        final int optionCount = optionsNode.getChildNodes().getLength();

        for (int i = 0; i < optionCount; i++) {

            Node optionNode = getNode(Item.OPTION, optionsNode, i);
            // Total children of this option, kept so the passenger count can be derived once the
            // flights are counted.
            int optionNodeCount = optionNode.getChildNodes().getLength();

            final int flightNodeCount = getNodeCount(Item.FLIGHT, optionNode);

            List<Flight> flights = Lists.newArrayList();

            for (int j = 0; j < flightNodeCount; j++) {

                Node flightNode = getNode(Item.FLIGHT, optionNode, j);

                String checkInStatus = getNodeValue(Item.CHECK_IN_STATUS, flightNode);
                String checkInMessage = getNodeValue(Item.CHECK_IN_MESSAGE, flightNode);
                String flightKey = getNodeValue(Item.FLIGHT_KEY, flightNode);
                String departureAirportIata = getNodeValue(Item.DEPARTURE_AIRPORT_IATA, flightNode);
                String departureAirportName = getNodeValue(Item.DEPARTURE_AIRPORT_NAME, flightNode);
                String arrivalAirportIata = getNodeValue(Item.ARRIVAL_AIRPORT_IATA, flightNode);
                String arrivalAirportName = getNodeValue(Item.ARRIVAL_AIRPORT_NAME, flightNode);
                String carrierCode = getNodeValue(Item.CARRIER_CODE, flightNode);
                String flightNumber = getNodeValue(Item.FLIGHT_NUMBER, flightNode);
                // Times are parsed per flight; a bad value leaves that date null on the Flight
                // while the other fields still load.
                Date departureTime = getDate(getNodeValue(Item.DEPARTURE_TIME, flightNode));
                Date arrivalTime = getDate(getNodeValue(Item.ARRIVAL_TIME, flightNode));

                // Only the two IATA codes go to the builder constructor; every other field,
                // including dates that may be null, is set through chained calls.
                Flight flight = new Flight.FlightBuilder(departureAirportIata, arrivalAirportIata)
                        .arrivalDate(arrivalTime)
                        .carrierCode(carrierCode)
                        .checkInMessage(checkInMessage)
                        .checkInStatus(checkInStatus)
                        .departureDate(departureTime)
                        .flightKey(flightKey)
                        .flightNumber(flightNumber)
                        .departureAirport(departureAirportName)
                        .arrivalAirport(arrivalAirportName)
                        .build();
                flights.add(flight);
            }

            // Every child of an option that is not a flight counts as a passenger: an option with
            // 5 children, 2 of them flights, yields 3 passenger lookups at indices 0 to 2.
            int passengerCount = optionNodeCount - flightNodeCount;
            List<Passenger> passengers = Lists.newArrayList();

            for (int j = 0; j < passengerCount; j++) {

                Node passengerNode = getNode(Item.PASSENGER, optionNode, j);

                // Title and names sit in a nested name element, while paxType and isCheckedIn are
                // read straight from the passenger element.
                Node nameNode = getNode(Item.NAME, passengerNode);
                String title = getNodeValue(Item.TITLE, nameNode);
                String firstName = getNodeValue(Item.FIRST_NAME, nameNode);
                String lastName = getNodeValue(Item.LAST_NAME, nameNode);
                String paxType = getNodeValue(Item.PAX_TYPE, passengerNode);
                // Boolean.valueOf gives true only for the text "true" in any letter case; a null
                // or any other value means not checked in.
                boolean isCheckedIn = Boolean.valueOf(getNodeValue(Item.IS_CHECKED_IN, passengerNode));

                Passenger passenger = new Passenger.Builder()
                        .withTitle(title)
                        .withFirstName(firstName)
                        .withLastName(lastName)
                        .withPaxType(paxType)
                        .withIsCheckedIn(isCheckedIn)
                        .build();
                passengers.add(passenger);
            }

            CheckInFlightOption checkInFlightOption = new CheckInFlightOption();
            checkInFlightOption.setFlights(flights);
            checkInFlightOption.setPassengers(passengers);
            options.add(checkInFlightOption);
        }

        // Read from the response root rather than from any option, so it is one flag for the whole
        // result.
        boolean hasPassengerToCheckIn = Boolean.valueOf(getNodeValue(Item.HAS_PASSENGER_TO_CHECK_IN, response));

        CheckInSearchResult checkInSearchResult = new CheckInSearchResult();
        checkInSearchResult.setOptions(options);
        checkInSearchResult.setPnr(pnr);
        checkInSearchResult.setHasPassengerToCheckIn(hasPassengerToCheckIn);

        return checkInSearchResult;
    }

    /**
     * Wraps DateUtils.getUTCDate so that a ParseException is logged as a warning and becomes null,
     * letting the caller carry on with the remaining fields.
     */
    private Date getDate(String dateString) {

        Date utcDate;
        try {
            utcDate = DateUtils.getUTCDate(dateString);
        } catch (ParseException e) {
            Ln.w("Unable to parse date string: %s", e.getMessage());
            utcDate = null;
        }

        return utcDate;
    }

    /**
     * Element names looked up under the response, option, flight and passenger elements; the two
     * check-in names spell "in" in lowercase, and lookups match only that exact spelling.
     */
    private interface Item {
        public static final String FIRST_NAME = "firstName";
        public static final String LAST_NAME = "lastName";
        public static final String OPTIONS = "options";
        public static final String OPTION = "option";
        public static final String HAS_PASSENGER_TO_CHECK_IN = "hasPassengerToCheckIn";
        public static final String NAME = "name";
        public static final String PASSENGER = "passenger";
        public static final String PAX_TYPE = "paxType";
        public static final String IS_CHECKED_IN = "isCheckedIn";
        public static final String FLIGHT = "flight";
        public static final String TITLE = "title";
        public static final String DEPARTURE_AIRPORT_IATA = "departureAirportIata";
        public static final String DEPARTURE_AIRPORT_NAME = "departureAirportName";
        public static final String ARRIVAL_AIRPORT_IATA = "arrivalAirportIata";
        public static final String ARRIVAL_AIRPORT_NAME = "arrivalAirportName";
        public static final String CARRIER_CODE = "carrierCode";
        public static final String FLIGHT_NUMBER = "flightNumber";
        public static final String FLIGHT_KEY = "flightKey";
        public static final String DEPARTURE_TIME = "departureTime";
        public static final String ARRIVAL_TIME = "arrivalTime";
        public static final String CHECK_IN_STATUS = "checkinStatus";
        public static final String CHECK_IN_MESSAGE = "checkinMessage";
    }

    /**
     * Names read as attributes rather than child elements; pnr comes from the options element.
     */
    private interface Attribute {
        public static final String PNR = "pnr";
    }
}
