/*
 * Carries the choices offered for a flight-status lookup as four parallel string lists: airline
 * codes and names, and departure times in millis and as text. Instances are made only through the
 * nested Builder. Its lists start empty, and its with-methods replace them wholesale. The built
 * object exposes those same list references through its getters.
 */
package com.ixrerex.m2planehybrid.core.model;

import com.google.inject.internal.Lists;

import java.io.Serializable;
import java.util.List;

public class FlightStatusOptions implements Serializable {

    private static final long serialVersionUID = -8130858568363666259L;
    private List<String> airlineCodes;
    private List<String> airlineNames;
    private List<String> departureTimeInMillis;
    private List<String> departureTimeTexts;

    private FlightStatusOptions() {

    }

    /**
     * Copies the builder's list references rather than their contents, so changes to a list after
     * build show through the getters.
     */
    private FlightStatusOptions(Builder builder) {
        this.airlineCodes = builder.airlineCodes;
        this.airlineNames = builder.airlineNames;
        this.departureTimeInMillis = builder.departureTimeInMillis;
        this.departureTimeTexts = builder.departureTimeTexts;
    }

    public List<String> getAirlineCodes() {
        return this.airlineCodes;
    }

    public List<String> getAirlineNames() {
        return this.airlineNames;
    }

    public List<String> getDepartureTimeInMillis() {
        return this.departureTimeInMillis;
    }

    public List<String> getDepartureTimeTexts() {
        return this.departureTimeTexts;
    }

    public static class Builder {
        /**
         * Defaults are empty lists, so a getter returns an empty list, not null, unless a
         * with-method was passed null.
         */
        private List<String> airlineCodes = Lists.newArrayList();
        private List<String> airlineNames = Lists.newArrayList();
        private List<String> departureTimeInMillis = Lists.newArrayList();
        private List<String> departureTimeTexts = Lists.newArrayList();

        /**
         * Replaces the default list instead of appending, so calling this twice keeps only the
         * second list.
         */
        public Builder withAirlineCodes(List<String> airlineCodes) {
            this.airlineCodes = airlineCodes;
            return this;
        }

        public Builder withAirlineNames(List<String> airlineNames) {
            this.airlineNames = airlineNames;
            return this;
        }

        public Builder withDepartureTimeInMillis(List<String> departureTimeInMillis) {
            this.departureTimeInMillis = departureTimeInMillis;
            return this;
        }

        public Builder withDepartureTimeTexts(List<String> departureTimeTexts) {
            this.departureTimeTexts = departureTimeTexts;
            return this;
        }

        /**
         * Each call makes a new options object, but all objects built from one builder share its
         * lists.
         */
        public FlightStatusOptions build() {
            return new FlightStatusOptions(this);
        }
    }

}
