/*
 * Holds the details shared by all passengers of one booking: reference, departure and arrival
 * airport codes, status, departure flight number and date, the master contact's name, mobile
 * number and email, and the total as text. A Booking is made by chaining with-calls on a Builder
 * and calling build, which passes the builder to the public constructor; every field can then be
 * changed by its setter. getGuestName joins the contact's first and last names, and toString
 * reports that joined name in place of the two parts.
 */
package com.ixrerex.m2planehybrid.core.model;

import com.google.inject.internal.ToStringBuilder;

import java.io.Serializable;
import java.util.Date;

/**
 * The dto object to store booking header (id). i.e. all in common information between passengers.
 * 
 */
public class Booking implements Serializable {
    /**
     * Serialisation version indicator.
     */
    private static final long serialVersionUID = 1772300850653694947L;

    /** Booking reference. */
    private String pnr;

    /** Airport code for the airport this booking departs. */
    private String departureAirport;

    /** Destination airport of this booking. */
    private String arrivalAirport;

    /**
     * Booking status.
     */
    private String bookingStatus;

    /** Flight number of the departure flight. */
    private String departureFlightNumber;

    /** Date this booking departs. */
    private Date departureDate;

    /**
     * First name of the master contact.
     */
    private String firstName;
    
    /**
     * Last name of master contact.
     */
    private String lastName;
    
    /**
     * Mobile number of primary contact.
     */
    private String mobileNumber;
    
    /**
     * The email of the primary contact.
     */
    private String email;
    
    /**
     * Total cost of the booking.
     */
    private String total;

    /**
     * Collects values before a Booking exists; each with-method stores its argument, returns the
     * same builder for chaining and overwrites any earlier value for that field, while fields
     * never set become null in the booking.
     */
    public static class Builder {

        private String pnr;

        private String departureAirport;

        private String arrivalAirport;

        private String bookingStatus;

        private String departureFlightNumber;

        private Date departureDate;
        
        private String firstName;
        
        private String lastName;
        
        private String mobileNumber;
        
        private String email;
        
        private String total;
        public Builder() {
            super();
        }

        public Builder withArrivalAirport(final String value) {
            arrivalAirport = value;
            return this;
        }

        public Builder withBookingStatus(final String value) {
            bookingStatus = value;
            return this;
        }

        public Builder withDepartureAirport(final String value) {
            departureAirport = value;
            return this;
        }

        public Builder withDepartureDate(final Date value) {
            departureDate = value;
            return this;
        }

        public Builder withDepartureFlightNumber(final String value) {
            departureFlightNumber = value;
            return this;
        }

        public Builder withPnr(final String value) {
            pnr = value;
            return this;
        }
        public Builder withFirstName(final String value) {
            firstName = value;
            return this;
        }
        
        public Builder withLastName(final String value) {
            lastName = value;
            return this;
        }
        
        public Builder withMobileNumber(final String value) {
            mobileNumber = value;
            return this;
        }
        
        public Builder withEmail(final String value) {
            email = value;
            return this;
        }
        
        public Builder withTotal(final String value) {
            total = value;
            return this;
        }
        
        /**
         * Builds a new Booking from the builder's current values on each call, so one builder can
         * yield several bookings.
         */
        public Booking build() {
            return new Booking(this);
        }
    }

    /**
     * Copies all eleven builder fields as they are, with no checks; the Date object is shared with
     * the builder rather than copied.
     */
    public Booking(Builder builder) {
        pnr = builder.pnr;
        departureAirport = builder.departureAirport;
        arrivalAirport = builder.arrivalAirport;
        bookingStatus = builder.bookingStatus;
        departureFlightNumber = builder.departureFlightNumber;
        departureDate = builder.departureDate;
        firstName = builder.firstName;
        lastName = builder.lastName;
        mobileNumber = builder.mobileNumber;
        email = builder.email;
        total = builder.total;
    }
    
    public String getArrivalAirport() {
        return arrivalAirport;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public String getDepartureAirport() {
        return departureAirport;
    }

    /**
     * Returns the stored Date object itself, so changing it also changes this booking.
     */
    public Date getDepartureDate() {
        return departureDate;
    }

    public String getDepartureFlightNumber() {
        return departureFlightNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getPnr() {
        return pnr;
    }

    /**
     * The total is kept as text exactly as given; nothing here parses it as a number.
     */
    public String getTotal() {
        return total;
    }

    /**
     * Joins first and last name with one space and no null check, so a missing part shows as the
     * word null; e.g. firstName "Ann" and lastName null give "Ann null".
     */
    public String getGuestName() {
        return firstName + " " + lastName;
    }

    public void setArrivalAirport(String arrivalAirportName) {
        this.arrivalAirport = arrivalAirportName;
    }

    /**
     * Accepts any status text; nothing here checks it against a set of values.
     */
    public void setBookingStatus(final String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public void setDepartureAirport(String departureAirportName) {
        this.departureAirport = departureAirportName;
    }

    /**
     * Keeps the given Date reference, so later changes to that object show in this booking.
     */
    public void setDepartureDate(final Date date) {
        departureDate = date;
    }

    public void setDepartureFlightNumber(final String departureFlightNumber) {
        this.departureFlightNumber = departureFlightNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setPnr(final String pnr) {
        this.pnr = pnr;
    }

    public void setTotal(String total) {
        this.total = total;
    }
    
    /**
     * Reports the joined name from getGuestName instead of firstName and lastName separately, so a
     * null part appears as null inside that one string.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(Booking.class)
                .add("pnr", pnr)
                .add("departureAirport", departureAirport)
                .add("arrivalAirport", arrivalAirport)
                .add("bookingStatus", bookingStatus)
                .add("departureFlightNumber", departureFlightNumber)
                .add("departureDate", departureDate)
                .add("guestName", getGuestName())
                .add("mobileNumber", mobileNumber)
                .add("email", email)
                .add("total", total)
                .toString();
    }
}
