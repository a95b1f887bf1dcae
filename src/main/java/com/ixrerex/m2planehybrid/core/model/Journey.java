/*
 * Groups the flights that make up one journey with the fares on offer for it, plus a stop-over
 * flag. JourneyBuilder collects flights and fares into a fresh Journey, logging a warning and
 * skipping a null list or a null single item. build then derives hasStopOver from the flight
 * count.
 */
package com.ixrerex.m2planehybrid.core.model;

import android.util.Log;

import com.google.inject.internal.ToStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class Journey {

    private List<Flight> flights;
    private List<Fare> availableFares;
    private boolean hasStopOver;

    /**
     * Both lists start empty and are never replaced, so the getters never return null.
     */
    public Journey() {
        this.flights = new ArrayList<Flight>();
        this.availableFares = new ArrayList<Fare>();
    }

    /**
     * @return the flights
     */
    public List<Flight> getFlights() {
        // Returns the internal list itself. Items added here after build change the journey but do
        // not update hasStopOver.
        return flights;
    }

    /**
     * @return the availableFares
     */
    public List<Fare> getAvailableFares() {
        return availableFares;
    }

    /**
     * @return the hasStopOver
     */
    public boolean hasStopOver() {
        return hasStopOver;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(Journey.class).
                add("flights", this.flights).
                add("availableFares", this.availableFares).
                add("hasStopOver", this.hasStopOver).toString();
    }

    public static class JourneyBuilder {

        private Journey journey;

        public JourneyBuilder() {
            this.journey = new Journey();
        }

        /**
         * More than one flight means a stop-over: two flights set the flag true, one or none leave
         * it false. The flag is only ever set, never cleared, and build returns the same Journey
         * on each call.
         */
        public Journey build() {
            if (journey.flights.size() > 1)
                journey.hasStopOver = true;

            return journey;
        }

        /**
         * A null list is logged and skipped, but null elements inside a non-null list are added as
         * they are.
         */
        public JourneyBuilder addFlights(List<Flight> flights) {
            if (flights == null)
                Log.w("Journey Builder", "There was an attempt to add a null array to a journey flight list");
            else
                journey.flights.addAll(flights);
            return this;
        }

        /**
         * A null flight is logged and ignored rather than stored, so the flight count, and with it
         * hasStopOver, counts real flights only.
         */
        public JourneyBuilder addFlight(Flight flight) {
            if (flight == null) {
                Log.w("Journey Builder", "There was an attempt to add a null flight to a journey");
            } else {
                journey.flights.add(flight);
            }
            return this;
        }

        public JourneyBuilder addFares(List<Fare> availableFares) {
            if (availableFares == null)
                Log.w("Journey Builder", "There was an attempt to add a null array to a journey fare list");
            else
                journey.availableFares.addAll(availableFares);
            return this;
        }

        /**
         * Same null handling as addFlight, applied to the fare list.
         */
        public JourneyBuilder addFare(Fare availableFare) {
            if (availableFare == null)
                Log.w("Journey Builder", "There was an attempt to add a null fare to a journey");
            else
                journey.availableFares.add(availableFare);
            return this;
        }
    }

}
