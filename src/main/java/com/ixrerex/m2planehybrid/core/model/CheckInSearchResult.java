package com.ixrerex.m2planehybrid.core.model;

import com.google.inject.internal.Lists;
import com.google.inject.internal.ToStringBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * This class is used to hold all the data for a parsed check in search result.
 * 
 */
public class CheckInSearchResult implements Serializable {
    /** Serialisation information. */
    private static final long serialVersionUID = 1439715489775689286L;

    /** Departure flight options available for this booking. */
    private List<CheckInFlightOption> options = Lists.newArrayList();

    /** Booking reference that this search result has obtained flights and passengers for. */
    private String pnr;

    /**
     * Whether there is some passenger to check in for the booking that was searched for.
     */
    private boolean hasPassengerToCheckIn;

    /**
     * Fetches the departure flight options available for this booking that were discovered by search. A departure flight
     * option is the smallest grouping of flights and passengers that can be performed a check in action upon.
     * 
     * @return departure flight options that the result describes passengers and flights for.
     */
    public List<CheckInFlightOption> getOptions() {
        // Starts as an empty list, not null, unless setOptions is given null. This is the live
        // list, not a copy.
        return options;
    }

    /**
     * Sets the departure flight options for this search result.
     * 
     * @param options
     *            list of options to set
     */
    public void setOptions(List<CheckInFlightOption> options) {
        this.options = options;
    }

    /**
     * Return if there is some passenger to check in for the booking that was being search for.
     * 
     * @return the hasPassengerToCheckIn
     */
    public boolean isHasPassengerToCheckIn() {
        // Defaults to false. It is set separately and never derived from the options, so it can
        // disagree with them.
        return hasPassengerToCheckIn;
    }

    /**
     * Set if there is some passenger to check in for the booking that was being search for.
     * 
     * @param hasPassengerToCheckIn
     *            the hasPassengerToCheckIn to set
     */
    public void setHasPassengerToCheckIn(boolean hasPassengerToCheckIn) {
        this.hasPassengerToCheckIn = hasPassengerToCheckIn;
    }

    /**
     * Fetches the booking reference this search result covers for its passengers and flights.
     * 
     * @return booking reference.
     */
    public String getPnr() {
        // Null until setPnr is called.
        return pnr;
    }

    /**
     * Sets the booking reference for this search result.
     * 
     * @param pnr
     *            booking reference to set.
     */
    public void setPnr(String pnr) {
        this.pnr = pnr;
    }
    
    @Override
    public String toString() {
        // Prints the options list with each option's own toString, so output grows with the number
        // of flights and passengers.
        return new ToStringBuilder(CheckInSearchResult.class)
                .add("options", options)
                .add("pnr", pnr)
                .add("hasPassengerToCheckIn", hasPassengerToCheckIn)
                .toString();
    }

}
