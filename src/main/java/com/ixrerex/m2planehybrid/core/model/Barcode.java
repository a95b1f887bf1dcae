/*
 * Stores the barcode data for one guest: booking reference, departure and arrival airport codes,
 * departure date, encrypted parameters and the barcode image as text. A Barcode is made by filling
 * a Builder through chained with-calls and calling build, which hands the builder to the
 * constructor. After that, each field can still be changed through its setter, and toString lists
 * all seven fields by name.
 */
package com.ixrerex.m2planehybrid.core.model;

import com.google.inject.internal.ToStringBuilder;

import java.io.Serializable;
import java.util.Date;

/**
 * The model to store barcode information.
 * 
 */
public class Barcode implements Serializable{

    /**
     * Serialization indicator.
     */
    private static final long serialVersionUID = -497447986373361544L;

    /**
     * Guest name that the barcode is valid for.
     */
    private String guestName;

    /**
     * Booking reference.
     */
    private String pnr;

    /**
     * Airport code for the airport at which the barcode is valid to check in at - IATA.
     */
    private String departureAirport;

    /**
     * Airport code of the destination this barcode relates to - IATA.
     */
    private String arrivalAirport;

    /**
     * Date this barcode is valid to check in for.
     */
    private Date departureDate;
    
    /**
     * Encrypted parameters needed to recreate the barcode.
     */
    private String encryptedParameters;
    
    /**
     * The image of the barcode, as text, relating to the guest name.
     */
    private String barcodeImageAsText;

    /**
     * Copies each of the seven builder fields as it stands, with no checks; any field never set on
     * the builder stays null, and the Date object is shared with the builder.
     */
    public Barcode(Builder builder) {
        guestName = builder.guestName;
        pnr = builder.pnr;
        departureAirport = builder.departureAirport;
        arrivalAirport = builder.arrivalAirport;
        departureDate = builder.departureDate;
        encryptedParameters = builder.encryptedParameters;
        barcodeImageAsText = builder.barcodeImageAsText;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getPnr() {
        return pnr;
    }

    public void setPnr(String pnr) {
        this.pnr = pnr;
    }

    public String getDepartureAirport() {
        return departureAirport;
    }

    public void setDepartureAirport(String departureAirport) {
        this.departureAirport = departureAirport;
    }

    public String getArrivalAirport() {
        return arrivalAirport;
    }

    public void setArrivalAirport(String arrivalAirport) {
        this.arrivalAirport = arrivalAirport;
    }

    /**
     * Returns the stored Date object itself, so changing it also changes this barcode.
     */
    public Date getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(Date departureDate) {
        this.departureDate = departureDate;
    }


    public String getBarcodeImageAsText() {
        return barcodeImageAsText;
    }

    public void setBarcodeImageAsText(String barcodeImageAsText) {
        this.barcodeImageAsText = barcodeImageAsText;
    }
    
    public String getEncryptedParameters() {
        return encryptedParameters;
    }

    public void setEncryptedParameters(String encryptedParameters) {
        this.encryptedParameters = encryptedParameters;
    }
    
    /**
     * Prints all seven fields, including the encrypted parameters and the full image text.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(Barcode.class)
                .add("guestName", guestName)
                .add("pnr", pnr)
                .add("departureAirport", departureAirport)
                .add("arrivalAirport", arrivalAirport)
                .add("departureDate", departureDate)
                .add("encryptedParameters", encryptedParameters)
                .add("barcodeImageAsText", barcodeImageAsText)
                .toString();
    }

    /**
     * Gathers field values before a Barcode exists; each with-method stores its argument and
     * returns this same builder so calls chain, and a later call for a field overwrites the
     * earlier value.
     */
    public static class Builder {
        private String guestName;

        private String pnr;

        private String departureAirport;

        private String arrivalAirport;

        private Date departureDate;
        
        private String encryptedParameters;

        private String barcodeImageAsText;

        public Builder() {
            super();
        }

        public Builder withGuestName(String guestName) {
            this.guestName = guestName;
            return this;
        }

        public Builder withPnr(String pnr) {
            this.pnr = pnr;
            return this;
        }

        public Builder withDepartureAirport(String departureAirport) {
            this.departureAirport = departureAirport;
            return this;
        }

        public Builder withArrivalAirport(String arrivalAirport) {
            this.arrivalAirport = arrivalAirport;
            return this;
        }

        /**
         * Keeps the Date reference passed in, which the barcode built later shares.
         */
        public Builder withDepartureDate(Date departureDate) {
            this.departureDate = departureDate;
            return this;
        }

        public Builder withEncryptedParameters(String encryptedParameters) {
            this.encryptedParameters = encryptedParameters;
            return this;
        }
        
        public Builder withBarcodeImageAsText(String barcodeImageAsText) {
            this.barcodeImageAsText = barcodeImageAsText;
            return this;
        }

        /**
         * Each call makes a new Barcode from the builder's current values, so one builder can
         * produce several barcodes; later builder changes do not reach barcodes already built,
         * except through a shared Date.
         */
        public Barcode build() {
            return new Barcode(this);
        }
    }
}
