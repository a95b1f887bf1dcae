/*
 * Describes one promotional offer. It has numeric ids, a title and promo title, short description,
 * notes and terms. Two date ranges are kept, one for when the promotion runs and one for when
 * travel must happen, along with the airports it covers. A Promotion can be created only through
 * its Builder, which collects each value and copies them into a new instance on build. After that
 * the object offers only getters and is Serializable.
 */
package com.ixrerex.m2planehybrid.core.model;

import com.google.inject.internal.ToStringBuilder;

import java.io.Serializable;
import java.util.Date;

public class Promotion implements Serializable {

    private static final long serialVersionUID = -4990580998644808015L;

    private int promoId;
    private int promoLocaleId;
    private String title;
    /**
     * The promotion window and the travel window are separate ranges. Nothing checks that a start
     * comes before its end.
     */
    private Date promoStartDate;
    private Date promoEndDate;
    private Date travelStartDate;
    private Date travelEndDate;
    private String promoTitle;
    private String shortPromoDescription;
    private String promoNotes;
    private String termsAndConditions;
    /**
     * Kept as the very array given to the builder, not a copy.
     */
    private String[] airports;

    /**
     * Copies each builder field. Only the reference is copied for the Date and array values, so
     * the promotion and builder share those objects.
     */
    private Promotion(Builder builder) {
        this.promoId = builder.promoId;
        this.promoLocaleId = builder.promoLocaleId;
        this.title = builder.title;
        this.promoStartDate = builder.promoStartDate;
        this.promoEndDate = builder.promoEndDate;
        this.travelStartDate = builder.travelStartDate;
        this.travelEndDate = builder.travelEndDate;
        this.promoTitle = builder.promoTitle;
        this.shortPromoDescription = builder.shortPromoDescription;
        this.promoNotes = builder.promoNotes;
        this.termsAndConditions = builder.termsAndConditions;
        this.airports = builder.airports;
    }

    /**
     * @return the promoEndDate
     */
    public Date getPromoEndDate() {
        return promoEndDate;
    }

    public int getPromoId() {
        return promoId;
    }

    public int getPromoLocaleId() {
        return promoLocaleId;
    }

    public String getPromoNotes() {
        return promoNotes;
    }

    public Date getPromoStartDate() {
        return promoStartDate;
    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public String getShortPromoDescription() {
        return shortPromoDescription;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return the travelEndDate
     */
    public Date getTravelEndDate() {
        return travelEndDate;
    }

    /**
     * @return the travelStartDate
     */
    public Date getTravelStartDate() {
        return travelStartDate;
    }

    /**
     * @return the airports
     */
    public String[] getAirports() {
        // Returns the stored array itself, so writing to its elements changes this promotion's
        // airports.
        return airports;
    }

    @Override
    public String toString() {

        return new ToStringBuilder(Promotion.class).add("promoId", this.promoId).add("promoLocaleId", this.promoLocaleId)
                .add("title", this.title).add("promoStartDate", this.promoStartDate).add("promoEndDate", this.promoEndDate)
                .add("travelStartDate", this.travelStartDate).add("travelEndDate", this.travelEndDate)
                .add("promoTitle", this.promoTitle).add("shortPromoDescription", this.shortPromoDescription)
                .add("promoNotes", this.promoNotes).add("termsAndConditions", this.termsAndConditions).add("airports", this.airports)
                .toString();

    }

    /**
     * Unset ids stay 0 and unset dates, strings and airports stay null.
     */
    public static class Builder {

        private int promoId;
        private int promoLocaleId;
        private String title;
        private Date promoStartDate;
        private Date promoEndDate;
        private Date travelStartDate;
        private Date travelEndDate;
        private String promoTitle;
        private String shortPromoDescription;
        private String promoNotes;
        private String termsAndConditions;
        private String[] airports;

        /**
         * @param promoId the promoId to set
         */
        public Builder withPromoId(int promoId) {
            this.promoId = promoId;
            return this;
        }

        public Builder withPromoLocaleId(int promoLocaleId) {
            this.promoLocaleId = promoLocaleId;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withPromoStartDate(Date promoStartDate) {
            this.promoStartDate = promoStartDate;
            return this;
        }

        public Builder withPromoEndDate(Date promoEndDate) {
            this.promoEndDate = promoEndDate;
            return this;
        }

        public Builder withTravelStartDate(Date travelStartDate) {
            this.travelStartDate = travelStartDate;
            return this;
        }

        public Builder withTravelEndDate(Date travelEndDate) {
            this.travelEndDate = travelEndDate;
            return this;
        }

        public Builder withPromoTitle(String promoTitle) {
            this.promoTitle = promoTitle;
            return this;
        }

        public Builder withShortPromoDescription(String shortPromoDescription) {
            this.shortPromoDescription = shortPromoDescription;
            return this;
        }

        public Builder withPromoNotes(String promoNotes) {
            this.promoNotes = promoNotes;
            return this;
        }

        public Builder withTermsAndConditions(String termsAndConditions) {
            this.termsAndConditions = termsAndConditions;
            return this;
        }

        /**
         * Keeps the caller's array. Changes made to it before or after build show in every
         * promotion built from it.
         */
        public Builder withAirports(String[] airports) {
            this.airports = airports;
            return this;
        }

        /**
         * Each call makes a new Promotion from the current values, so one builder can produce
         * several promotions.
         */
        public Promotion build() {
            return new Promotion(this);
        }
    }

}
