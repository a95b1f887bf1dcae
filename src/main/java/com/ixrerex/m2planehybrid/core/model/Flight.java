/*
 * Describes one flight leg between two airports. It holds the IATA codes, departure and arrival
 * dates, flight and carrier identifiers, airport names, a flight key and check-in details. Only
 * the nested FlightBuilder can create an instance, because the constructor is private. The builder
 * fills the fields of a single Flight in place and hands that same object back from build. The two
 * time getters turn the stored dates into short hour-and-minute strings for display.
 */
package com.ixrerex.m2planehybrid.core.model;

import com.google.inject.internal.ToStringBuilder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Flight implements Serializable {

    private static final long serialVersionUID = -7676042645997867269L;
    /**
     * Shared by every Flight. The pattern is 24-hour hours and minutes, so a 2:05 pm departure
     * renders as "14:05", using the JVM's default time zone.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    private String departureIata;
    private String arrivalIata;
    private Date departureDateTime;
    private Date arrivalDateTime;
    private String flightNumber;
    private String carrierCode;
    private String departureAirport;
    private String arrivalAirport;
    private String flightKey;
    private String checkInStatus;
    private String checkInMessage;
    
    /**
     * Private, so instances come only from FlightBuilder, which writes the fields directly.
     */
    private Flight() {

    }

    /**
     * @return the departureIata
     */
    public String getDepartureIata() {
        return departureIata;
    }

    /**
     * @return the arrivalIata
     */
    public String getArrivalIata() {
        return arrivalIata;
    }

    /**
     * @return the departureDateTime
     */
    public Date getDepartureDateTime() {
        return departureDateTime;
    }

    /**
     * @return the arrivalDateTime
     */
    public Date getArrivalDateTime() {
        return arrivalDateTime;
    }

    /**
     * @return the flightNumber
     */
    public String getFlightNumber() {
        return flightNumber;
    }

    /**
     * @return the carrierCode
     */
    public String getCarrierCode() {
        return carrierCode;
    }

    /**
     * @return the departureAirport
     */
    public String getDepartureAirport() {
        return departureAirport;
    }

    /**
     * @return the arrivalAirport
     */
    public String getArrivalAirport() {
        return arrivalAirport;
    }

    public String getFlightKey() {
        return flightKey;
    }

    /**
     * @return the departureTime as a string
     */
    public String getDepartureTime() {
        // Needs departureDateTime to have been set through the builder, since the stored Date is
        // passed straight to the formatter. The date part is dropped, so flights on different days
        // with the same clock time give the same string.
        return TIME_FORMAT.format(this.departureDateTime);
    }

    /**
     * @return the arrivalTime as a string.
     */
    public String getArrivalTime() {
        // Same rule as getDepartureTime but for arrivalDateTime, which must be set by arrivalDate
        // before this is called.
        return TIME_FORMAT.format(this.arrivalDateTime);
    }

    /**
     * @return the checkInStatus
     */
    public String getCheckInStatus() {
        return checkInStatus;
    }

    /**
     * @return the checkInMessage
     */
    public String getCheckInMessage() {
        return checkInMessage;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(Flight.class).
                add("departureIata", this.departureIata).
                add("arrivalIata", this.arrivalIata).
                add("departureDateTime", this.departureDateTime).
                add("arrivalDateTime", this.arrivalDateTime).
                add("flightNumber", this.flightNumber).
                add("carrierCode", this.carrierCode).
                add("departureAirport", this.departureAirport).
                add("arrivalAirport", this.arrivalAirport).
                add("flightKey", this.flightKey).
                add("checkInStatus", this.checkInStatus).
                add("checkInMessage", this.checkInMessage).
                toString();
    }

    /**
     * Helper class to build Flight instances
     */
    public static class FlightBuilder {

        /**
         * The builder owns exactly one Flight and every setter writes into it, so setter calls
         * made after build still change the Flight already returned.
         */
        private Flight flight;

        /**
         * Departure and arrival IATA codes are the only values required up front. Every other
         * field stays null until its setter is called.
         */
        public FlightBuilder(String departureIata, String arrivalIata) {
            this.flight = new Flight();
            this.flight.departureIata = departureIata;
            this.flight.arrivalIata = arrivalIata;
        }

        /**
         * Returns the same instance on each call without any check, so calling build twice yields
         * one shared object, not two flights.
         */
        public Flight build() {
            return flight;
        }

        public FlightBuilder departureDate(Date departureDate) {
            this.flight.departureDateTime = departureDate;
            return this;
        }

        public FlightBuilder arrivalDate(Date arrivalDate) {
            this.flight.arrivalDateTime = arrivalDate;
            return this;
        }

        public FlightBuilder flightNumber(String flightNumber) {
            this.flight.flightNumber = flightNumber;
            return this;
        }

        public FlightBuilder carrierCode(String carrierCode) {
            this.flight.carrierCode = carrierCode;
            return this;
        }

        public FlightBuilder flightKey(String flightKey) {
            this.flight.flightKey = flightKey;
            return this;
        }

        public FlightBuilder departureAirport(String departureAirport) {
            this.flight.departureAirport = departureAirport;
            return this;
        }

        public FlightBuilder arrivalAirport(String arrivalAirport) {
            this.flight.arrivalAirport = arrivalAirport;
            return this;
        }

        public FlightBuilder checkInStatus(String checkInStatus) {
            this.flight.checkInStatus = checkInStatus;
            return this;
        }

        public FlightBuilder checkInMessage(String checkInMessage) {
            this.flight.checkInMessage = checkInMessage;
            return this;
        }
    }
}
