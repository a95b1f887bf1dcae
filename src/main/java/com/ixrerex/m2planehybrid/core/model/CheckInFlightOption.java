package com.ixrerex.m2planehybrid.core.model;

import com.google.inject.internal.Lists;
import com.google.inject.internal.ToStringBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * The model used to store information required to represent a departure flight option and the passenger options that are
 * valid to check in for that departure flight.
 */
public class CheckInFlightOption implements Serializable {
    /**
     * Serialization support object.
     */

    private static final long serialVersionUID = 3614670951440025950L;

    /**
     * The flights valid for this departure flight option.
     */
    private List<Flight> flights = Lists.newArrayList();

    /**
     * The passengers that this departure flight option can be performed upon.
     */
    private List<Passenger> passengers = Lists.newArrayList();

    /**
     * Returns the live list. Changes made by callers change this option.
     */
    public List<Flight> getFlights() {
        return flights;
    }

    public List<Passenger> getPassengers() {
        return passengers;
    }

    /**
     * Stores the given reference without copying. A null here makes getFlights() return null,
     * replacing the empty default.
     */
    public void setFlights(List<Flight> flights) {
        this.flights = flights;
    }

    public void setPassengers(List<Passenger> passengers) {
        this.passengers = passengers;
    }
    
    @Override
    public String toString() {
        return new ToStringBuilder(CheckInFlightOption.class)
                .add("flights", flights)
                .add("passengers", passengers)
                .toString();
    }

}
