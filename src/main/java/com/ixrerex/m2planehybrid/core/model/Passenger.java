/*
 * Represents a traveller with a title, first and last name, passenger type and checked-in flag. A
 * Passenger is first assembled through the nested Builder. Unlike the builder-made flight, it
 * stays mutable afterwards, since every field except none has a setter. It is Serializable, so all
 * its fields travel with it.
 */
package com.ixrerex.m2planehybrid.core.model;

import com.google.inject.internal.ToStringBuilder;

import java.io.Serializable;

public class Passenger implements Serializable {
    private static final long serialVersionUID = -2002587657880625547L;
    private String title;
    private String firstName;
    private String lastName;
    private String paxType;
    private boolean isCheckedIn;

    /**
     * Private, so the Builder is the only way to create an instance. Each field is copied from the
     * builder at the moment build is called.
     */
    private Passenger(Builder builder) {
        this.title = builder.title;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.paxType = builder.paxType;
        this.isCheckedIn = builder.isCheckedIn;
    }

    /**
     * @return the firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @return the lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @return the paxType
     */
    public String getPaxType() {
        return paxType;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the isCheckedIn
     */
    public boolean isCheckedIn() {
        return isCheckedIn;
    }

    
    /**
     * @param isCheckedIn the isCheckedIn to set
     */
    public void setCheckedIn(boolean isCheckedIn) {
        // Lets the checked-in state change after construction, for example once check-in succeeds,
        // without rebuilding the passenger.
        this.isCheckedIn = isCheckedIn;
    }

    /**
     * @param firstName the firstName to set
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @param lastName the lastName to set
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * @param paxType the paxType to set
     */
    public void setPaxType(String paxType) {
        this.paxType = paxType;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(Passenger.class).
                add("title", this.title).
                add("firstName", this.firstName).
                add("lastName", this.lastName).
                add("paxType", this.paxType).
                add("isCheckedIn", this.isCheckedIn).
                toString();
    }

    /**
     * Fields left unset stay at Java defaults: null for the strings and false for isCheckedIn.
     */
    public static class Builder {

        private String title;
        private String firstName;
        private String lastName;
        private String paxType;
        private boolean isCheckedIn;

        /**
         * Each call creates a new Passenger from the current builder values. A builder can
         * therefore be reused, and later with-calls do not touch passengers already built.
         */
        public Passenger build() {
            return new Passenger(this);
        }
        
        public Builder withFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        /**
         * Defaults to false when never called, so a built passenger counts as not checked in.
         */
        public Builder withIsCheckedIn(boolean isCheckedIn) {
            this.isCheckedIn = isCheckedIn;
            return this;
        }

        public Builder withLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder withPaxType(String paxType) {
            this.paxType = paxType;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
